package com.belbenix.launcherio2026.ui.localization

import androidx.compose.runtime.compositionLocalOf

/**
 * Portuguese strings are the default when no provider supplies a value higher in the composition.
 */
val LocalAppStrings = compositionLocalOf { AppStrings.portuguese() }
