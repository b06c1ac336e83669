/*
 * Full-screen block page built only from its parameters; the caller decides when it appears and
 * what a retry does. Shortly after it appears, focus moves to the retry button, so the first
 * confirm press triggers onRetry.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.backgroundDark
import kotlinx.coroutines.delay

/**
 * Shown instead of the launcher while the panel blocks this device: the panel's logo (or the app
 * name), its block message and a retry that asks the panel again.
 */
@Composable
fun LauncherBlockedScreen(
    strings: AppStrings,
    message: String,
    appName: String,
    logoUrl: String?,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val retryFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // Same focus pattern as the detail screen: wait briefly for the button to attach its
        // requester, and ignore the IllegalStateException thrown if it has not.
        delay(80)
        try { retryFocus.requestFocus() } catch (_: IllegalStateException) {}
    }
    Box(
        modifier = modifier.background(backgroundDark),
        contentAlignment = Alignment.Center,
    ) {
        // widthIn caps the content at 640 dp, so long messages wrap into a centred block on wide
        // screens.
        Column(
            modifier = Modifier.widthIn(max = 640.dp).padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // A null or blank logo URL falls back to the app name in large bold text, so one of
            // the two is always shown.
            if (!logoUrl.isNullOrBlank()) {
                AsyncImage(
                    model = logoUrl,
                    contentDescription = appName,
                    modifier = Modifier.height(96.dp),
                    contentScale = ContentScale.Fit,
                )
            } else {
                Text(appName, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.displaySmall)
            }
            Text(strings.blockedTitle, color = Color(0xFFEF5350), style = MaterialTheme.typography.headlineSmall)
            // An empty or whitespace-only message is replaced with the localized default text.
            Text(
                message.ifBlank { strings.blockedDefaultMessage },
                color = Color.LightGray,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
            // This is the only focusable control. onRetry runs on click with no state change here,
            // so leaving this screen is up to the caller.
            Button(
                onClick = onRetry,
                modifier = Modifier.focusRequester(retryFocus),
                colors = ButtonDefaults.colors(containerColor = accentBlue, contentColor = Color.White),
            ) { Text(strings.retry) }
        }
    }
}
