/*
 * Renders the renewal screen from the caller's strings and contact data, keeping only a focus
 * requester of its own. Once it enters composition, a short delayed effect moves focus to the
 * check-again button, so the remote's select key acts on it at once. The optional contact lines
 * appear in a fixed order: message, phone, then link. A null contact shows none of them.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.data.model.RenewalContact
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.backgroundDark
import com.belbenix.launcherio2026.ui.theme.cardBackground
import kotlinx.coroutines.delay

/**
 * Shown instead of the launcher while the IPTV account is expired, banned or disabled: the renewal
 * text, the panel's contact (phone, message, WhatsApp link as text) and a check-again button.
 */
@Composable
fun SubscriptionRenewalScreen(
    strings: AppStrings,
    appName: String,
    contact: RenewalContact?,
    onCheckAgain: () -> Unit,
    modifier: Modifier = Modifier,
    isChecking: Boolean = false,
) {
    // remember keeps one FocusRequester across recompositions; the effect and the button's
    // focusRequester modifier must share this same instance.
    val checkFocus = remember { FocusRequester() }
    // Keyed on Unit, the effect runs once each time the screen enters composition, not on
    // recompositions such as a change of isChecking.
    LaunchedEffect(Unit) {
        // The 80 ms wait lets the button be attached first. requestFocus throws
        // IllegalStateException when the requester is not yet attached, and the catch lets the
        // screen go on without focus.
        delay(80)
        try { checkFocus.requestFocus() } catch (_: IllegalStateException) {}
    }
    // The Box has no size of its own, so the dark background covers only what the caller's
    // modifier gives it.
    Box(
        modifier = modifier.background(backgroundDark),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .width(600.dp)
                .background(cardBackground, RoundedCornerShape(16.dp))
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(appName, color = accentBlue, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text(strings.renewalTitle, color = Color.White, style = MaterialTheme.typography.headlineSmall)
            Text(strings.renewalMessage, color = Color.LightGray, style = MaterialTheme.typography.bodyLarge)
            // Each contact line shows only when the panel sends it.
            contact?.contactMessage?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Color.White, style = MaterialTheme.typography.bodyMedium)
            }
            contact?.contactPhone?.takeIf { it.isNotBlank() }?.let {
                // Phone and link each get their localized label and a space in front; the link is
                // plain text, not clickable.
                Text("${strings.renewalPhone} $it", color = Color.White, style = MaterialTheme.typography.bodyMedium)
            }
            contact?.whatsappUrl?.takeIf { it.isNotBlank() }?.let {
                Text("${strings.renewalWhatsapp} $it", color = Color.White, style = MaterialTheme.typography.bodyMedium)
            }
            // The button stays focusable while checking; presses during a check are ignored.
            Button(
                onClick = { if (!isChecking) onCheckAgain() },
                modifier = Modifier.focusRequester(checkFocus),
                colors = ButtonDefaults.colors(containerColor = accentBlue, contentColor = Color.White),
            ) { Text(if (isChecking) strings.renewalChecking else strings.renewalCheckAgain) }
        }
    }
}
