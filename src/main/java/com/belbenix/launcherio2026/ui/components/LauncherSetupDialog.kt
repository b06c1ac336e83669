/*
 * Shows a full-screen dimmed prompt asking the user to make the app the default home launcher,
 * with two equal buttons that forward to the caller's onLater and onSetDefault callbacks. One
 * focus requester, kept across recompositions, is attached to the set-default button, and an
 * effect started on first composition moves D-pad focus to it after a short wait.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.cardBackground
import kotlinx.coroutines.delay

/**
 * Neither button hides the dialog itself; it stays on screen until the caller stops composing it.
 */
@Composable
fun LauncherSetupDialog(
    appName: String,
    onSetDefault: () -> Unit,
    onLater: () -> Unit,
    modifier: Modifier = Modifier
) {
    val primaryFocus = remember { FocusRequester() }

    // Keyed on Unit, so the focus request runs once when the dialog enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) {
        // The short wait gives the button time to be composed and attached to primaryFocus before
        // focus is requested.
        delay(80)
        // requestFocus throws IllegalStateException when the requester is not attached to any
        // node; it is ignored, so the dialog simply opens with no preselected button.
        try { primaryFocus.requestFocus() } catch (_: IllegalStateException) {}
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.90f)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(560.dp)
                .background(cardBackground, RoundedCornerShape(16.dp))
                .padding(28.dp)
                .focusProperties { canFocus = false },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            Text(
                text = "Definir $appName como Home?",
                color = Color.White,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall
            )
            Text(
                text = "Para assumir a tela inicial do Android TV ou TV Box, escolha este app como launcher padr\u00E3o quando o sistema solicitar.",
                color = Color.Gray,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons use weight(1f), so they split the row width equally.
                DialogFocusButton(
                    label = "Agora n\u00E3o",
                    containerColor = Color(0xFF2A3548),
                    focusedContainerColor = accentBlue,
                    onClick = onLater,
                    modifier = Modifier.weight(1f),
                    focusRingColor = accentBlue
                )
                // Only this button carries primaryFocus, so it is the one preselected on open.
                DialogFocusButton(
                    label = "Definir como Home",
                    containerColor = accentBlue.copy(alpha = 0.55f),
                    focusedContainerColor = accentBlue,
                    onClick = onSetDefault,
                    modifier = Modifier.weight(1f),
                    focusRingColor = accentBlue,
                    focusRequester = primaryFocus
                )
            }
        }
    }
}
