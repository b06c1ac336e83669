/*
 * Wraps content in the TV MaterialTheme with a dark scheme built from the shared palette. Only
 * primary, background, surface and their on-colors are set; every other role keeps the
 * darkColorScheme default.
 */
package com.belbenix.launcherio2026.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme

/**
 * Dark TV theme of the launcher around the accent blue.
 */
@Composable
fun LauncherIO2026Theme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = accentBlue,
            onPrimary = Color.White,
            background = backgroundDark,
            onBackground = Color.White,
            surface = cardBackground,
            onSurface = Color.White,
        ),
        content = content,
    )
}
