/*
 * Maps each index to its app's content type by looking the app up in the captured list.
 */
package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.data.model.PanelApp

private class HomeListTypeWrapper(
    private val contentType: (PanelApp) -> Any,
    private val items: List<PanelApp>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
