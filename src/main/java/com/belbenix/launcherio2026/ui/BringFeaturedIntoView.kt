package com.belbenix.launcherio2026.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester

/**
 * Carrossel destaque: ao focar, traz o bloco para a área visível.
 */
suspend fun bringFeaturedIntoView(
    featuredRequester: BringIntoViewRequester
) {
    // Suspends until the scroll container has moved this block into view.
    featuredRequester.bringIntoView()
}
