/*
 * Shows a dimmed full-screen overlay with a 480 dp card holding the login form. It keeps no state:
 * the field values, the error and the loading flag come from the caller, and every edit or press
 * goes back through a callback. Focus starts in the user name field. While a login runs, the
 * submit button shows a loading label and ignores presses.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.cardBackground

/**
 * IPTV login: user name and password fields, the error line and the enter/cancel buttons.
 */
@Composable
fun LoginDialog(
    username: String,
    password: String,
    error: String?,
    isLoading: Boolean,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = LocalAppStrings.current
    // The 0.88 alpha black fills the whole screen, so what lies behind shows only faintly.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.88f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .width(480.dp)
                .background(cardBackground, RoundedCornerShape(16.dp))
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(strings.loginTitle, color = Color.White, style = MaterialTheme.typography.headlineSmall)
            Text(strings.loginUsername, color = Color.Gray, style = MaterialTheme.typography.labelMedium)
            // Only this field asks for initial focus, so the remote starts on the user name.
            TvTextField(value = username, onValueChange = onUsernameChange, requestInitialFocus = true)
            Text(strings.loginPassword, color = Color.Gray, style = MaterialTheme.typography.labelMedium)
            TvTextField(value = password, onValueChange = onPasswordChange, isPassword = true)
            // No space is kept for the error line, so the buttons move down when an error appears.
            if (!error.isNullOrBlank()) {
                Text(error, color = Color(0xFFEF5350), style = MaterialTheme.typography.bodySmall)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Both buttons share the row equally by weight. Cancel has no loading guard, so it
                // dismisses even while a login runs.
                DialogFocusButton(
                    label = strings.loginCancel,
                    onClick = onDismiss,
                    containerColor = Color(0xFF2A3548),
                    focusedContainerColor = accentBlue,
                    modifier = Modifier.weight(1f),
                )
                // A press while a login is running is ignored, so the DNS list is not tried twice.
                DialogFocusButton(
                    label = if (isLoading) strings.loginLoading else strings.loginSubmit,
                    onClick = { if (!isLoading) onSubmit() },
                    containerColor = accentBlue.copy(alpha = 0.55f),
                    focusedContainerColor = accentBlue,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
