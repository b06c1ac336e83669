/*
 * Maps an index to its app's key through the captured list; an index out of range throws.
 */
package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.data.model.PanelApp

private class HomeListKeyWrapper(
    private val key: (PanelApp) -> Any,
    private val items: List<PanelApp>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
