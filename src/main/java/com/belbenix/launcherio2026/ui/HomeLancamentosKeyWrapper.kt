/*
 * Adapts a per-item key function to lookup by index, resolving each index against the captured
 * list.
 */
package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.ui.model.HomeLancamentoItem

private class HomeLancamentosKeyWrapper(
    private val key: (HomeLancamentoItem) -> Any,
    private val items: List<HomeLancamentoItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
