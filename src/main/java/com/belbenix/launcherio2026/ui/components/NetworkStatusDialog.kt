/*
 * Draws a full-screen dimmed overlay with a centred card that shows the network title, a
 * caller-supplied status summary, the transport label, a hint and two buttons. It holds no state
 * of its own: all text comes from parameters or the current localized strings, and both buttons
 * only invoke the callbacks they are given, so the caller decides whether the dialog stays shown.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.cardBackground

@Composable
fun NetworkStatusDialog(
    statusSummary: String,
    transportLabel: String,
    onOpenWifiSettings: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Strings are read from the composition local, so every label follows whatever string set an
    // enclosing provider supplies and updates when it changes.
    val strings = LocalAppStrings.current

    // The caller's modifier comes first, then fillMaxSize and an 85% opaque black background,
    // which dims everything beneath this overlay's bounds.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center,
    ) {
        // Background is applied before padding, so the rounded card colour also fills the 28dp
        // inner padding.
        Column(
            modifier = Modifier
                .width(460.dp)
                .background(cardBackground, RoundedCornerShape(16.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = strings.wifiTitle,
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
            )
            // The summary is shown verbatim; any formatting is the caller's job.
            Text(
                text = statusSummary,
                color = accentBlue,
                style = MaterialTheme.typography.bodyLarge,
            )
            // Joined by interpolation, e.g. a label "Type" and a transport "Wi-Fi" give "Type:
            // Wi-Fi".
            Text(
                text = "${strings.networkType}: $transportLabel",
                color = Color.LightGray,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = strings.wifiHint,
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall,
            )

            // Both buttons use weight(1f), so they split the width equally: 460 minus 2×28 padding
            // is 404dp, minus the 12dp gap is 392dp, giving 196dp each.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Button(
                    onClick = onOpenWifiSettings,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.colors(
                        containerColor = accentBlue,
                        contentColor = Color.White,
                    ),
                ) {
                    Text(text = strings.wifiOpenSettings)
                }
                // Only the onDismiss callback closes the dialog; nothing here hides it.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.colors(
                        containerColor = Color(0xFF37474F),
                        contentColor = Color.White,
                    ),
                ) {
                    Text(text = strings.searchCancel)
                }
            }
        }
    }
}
