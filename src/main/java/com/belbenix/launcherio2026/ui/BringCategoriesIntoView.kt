package com.belbenix.launcherio2026.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester

/** Traz o campo de categorias para a área visível. */
suspend fun bringCategoriesIntoView(
    categoriesRequester: BringIntoViewRequester
) {
    // Suspends until the enclosing scroll has brought the categories field onscreen.
    categoriesRequester.bringIntoView()
}
