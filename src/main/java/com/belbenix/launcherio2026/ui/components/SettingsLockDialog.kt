/*
 * Shows a password prompt that covers the screen with a dark overlay and a centered card. The
 * composable keeps no text of its own: the caller supplies the current password and any error,
 * gets each edit back through onPasswordChange, and decides what onConfirm and onDismiss do. The
 * card stacks a title, a description, the password field, an optional error line and a
 * Cancel/Confirm button row.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.cardBackground

@Composable
fun SettingsLockDialog(
    strings: AppStrings,
    password: String,
    error: String?,
    onPasswordChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps the same FocusRequester across recompositions, so each keystroke that
    // re-renders the dialog leaves the field tied to the same requester.
    val passwordFocusRequester = remember { FocusRequester() }
    val cancelFocusRequester = remember { FocusRequester() }

    // The 0.88 alpha black backdrop fills the whole screen and mostly hides what lies behind,
    // while the card sits in its center.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.88f)),
        contentAlignment = Alignment.Center,
    ) {
        // The card has a fixed width of 480dp whatever the screen size, and there is 16dp of space
        // between each of its children.
        Column(
            modifier = Modifier
                .width(480.dp)
                .background(cardBackground, RoundedCornerShape(16.dp))
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = strings.settingsLockTitle,
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = strings.settingsLockDescription,
                color = Color.Gray,
                style = MaterialTheme.typography.bodyMedium,
            )
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = strings.settingsLockPassword,
                    color = Color.Gray,
                    style = MaterialTheme.typography.labelMedium,
                )
                // The field is asked to take focus when it first appears, so the user can type at
                // once without navigating to it.
                TvTextField(
                    value = password,
                    onValueChange = onPasswordChange,
                    focusRequester = passwordFocusRequester,
                    isPassword = true,
                    requestInitialFocus = true,
                )
            }
            // A null, empty or whitespace-only error draws nothing. Because spacedBy only adds
            // space between children that are shown, no empty gap is left. Inside the branch,
            // error is treated as non-null.
            if (!error.isNullOrBlank()) {
                Text(
                    text = error,
                    color = Color(0xFFEF5350),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Each button has weight 1f, so the two buttons split the row's width equally after
            // the 12dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                DialogFocusButton(
                    label = strings.settingsLockCancel,
                    onClick = onDismiss,
                    containerColor = Color(0xFF2A3548),
                    focusedContainerColor = accentBlue,
                    modifier = Modifier.weight(1f),
                    focusRequester = cancelFocusRequester,
                )
                // This button uses 55% accent when unfocused and full accent when focused.
                // onConfirm takes no arguments, so the caller checks the password value it already
                // holds.
                DialogFocusButton(
                    label = strings.settingsLockConfirm,
                    onClick = onConfirm,
                    containerColor = accentBlue.copy(alpha = 0.55f),
                    focusedContainerColor = accentBlue,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
