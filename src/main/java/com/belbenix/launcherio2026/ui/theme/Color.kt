/*
 * Shared palette: accent, screen background, card fill and sidebar fill for the launcher's Compose
 * screens.
 */
package com.belbenix.launcherio2026.ui.theme

import androidx.compose.ui.graphics.Color

val accentBlue = Color(0xFF2F80ED)
val backgroundDark = Color(0xFF070B16)
val cardBackground = Color(0xFF141F38)
val sidebarBackground = Color(0xFF0B1224)
