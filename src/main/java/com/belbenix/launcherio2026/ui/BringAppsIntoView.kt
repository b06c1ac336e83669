package com.belbenix.launcherio2026.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester

/**
 * Traz o bloco “Apps” para a área visível.
 */
suspend fun bringAppsIntoView(
    appsRequester: BringIntoViewRequester
) {
    // Suspends until the Apps block is scrolled into the visible area.
    appsRequester.bringIntoView()
}
