/*
 * Adapts a per-item content-type function to lookup by index, reading each launch item from the
 * captured list.
 */
package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.ui.model.HomeLancamentoItem

private class HomeLancamentosTypeWrapper(
    private val contentType: (HomeLancamentoItem) -> Any,
    private val items: List<HomeLancamentoItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
