package com.belbenix.launcherio2026.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester

/**
 * Traz o carrossel de Lançamentos para a área visível.
 */
suspend fun bringLancamentosIntoView(
    lancamentosRequester: BringIntoViewRequester
) {
    // Suspending call; it returns once the Lançamentos carousel has been scrolled into view.
    lancamentosRequester.bringIntoView()
}
