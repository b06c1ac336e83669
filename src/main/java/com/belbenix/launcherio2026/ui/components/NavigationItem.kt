/*
 * Holds one navigation entry: label, vector icon, route, icon tint defaulting to white, and an
 * optional resource id.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class NavigationItem(
    val title: String,
    val icon: ImageVector,
    val route: String,
    val iconColor: Color = Color.White,
    val iconRes: Int? = null,
)
