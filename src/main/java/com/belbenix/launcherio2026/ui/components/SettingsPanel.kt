/*
 * Renders a TV settings panel that shows one of three sub-screens chosen by the caller: a menu, a
 * profile view or a language picker. It holds no state of its own. The caller passes in the
 * current sub-screen, session, selected language and status message, and user actions come back
 * only through callbacks. Navigation therefore happens when the caller reacts to onOpenSubScreen
 * or onBack and recomposes with a new subScreen value. Each sub-screen emits its children straight
 * into the panel's Column, so they share its 12dp spacing, and the back rows and menu rows reuse
 * clickable Surfaces whose focused colour marks the D-pad position.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.data.session.XtreamSession
import com.belbenix.launcherio2026.ui.localization.AppLanguage
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.localization.SettingsSubScreen
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.cardBackground

/**
 * Entry point for the panel: each branch forwards only the values its sub-screen reads, so
 * dnsCount and statusMessage reach just the menu, deviceId reaches just the profile, and
 * selectedLanguage reaches just the language picker.
 */
@Composable
fun SettingsPanel(
    strings: AppStrings,
    session: XtreamSession?,
    deviceId: String,
    dnsCount: Int,
    subScreen: SettingsSubScreen,
    selectedLanguage: AppLanguage,
    statusMessage: String?,
    onOpenSubScreen: (SettingsSubScreen) -> Unit,
    onBack: () -> Unit,
    onDisconnect: () -> Unit,
    onClearCache: () -> Unit,
    onSelectLanguage: (AppLanguage) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The background is applied before the padding, so the tinted rounded area fills the whole
    // panel and the 24dp inset falls inside it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(cardBackground.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        when (subScreen) {
            SettingsSubScreen.MENU -> SettingsMenuScreen(
                strings = strings,
                session = session,
                dnsCount = dnsCount,
                statusMessage = statusMessage,
                onOpenSubScreen = onOpenSubScreen,
                onClearCache = onClearCache,
            )
            SettingsSubScreen.PROFILE -> SettingsProfileScreen(
                strings = strings,
                session = session,
                deviceId = deviceId,
                onBack = onBack,
                onDisconnect = onDisconnect,
            )
            SettingsSubScreen.LANGUAGE -> SettingsLanguageScreen(
                strings = strings,
                selectedLanguage = selectedLanguage,
                onBack = onBack,
                onSelectLanguage = onSelectLanguage,
            )
        }
    }
}

/**
 * Top-level menu with a header block of title, DNS count, connection state and an optional status
 * line, followed by three rows; two rows ask the caller to open a sub-screen and one runs an
 * action in place.
 */
@Composable
private fun SettingsMenuScreen(
    strings: AppStrings,
    session: XtreamSession?,
    dnsCount: Int,
    statusMessage: String?,
    onOpenSubScreen: (SettingsSubScreen) -> Unit,
    onClearCache: () -> Unit,
) {
    Text(strings.settingsTitle, color = Color.White, style = MaterialTheme.typography.headlineMedium)
    // The label and the number are joined with one space, so with dnsCount 3 this shows
    // settingsDnsCount followed by " 3".
    Text("${strings.settingsDnsCount} $dnsCount", color = Color.Gray)
    // A null session is treated as not connected; otherwise the session's server name follows the
    // connected label.
    if (session != null) {
        Text("${strings.settingsConnected} ${session.serverName}", color = accentBlue)
    } else {
        Text(strings.settingsNotConnected, color = Color.Gray)
    }

    // The status line appears only for a non-null message; an empty string still adds an empty
    // Text and takes its share of the 12dp spacing.
    if (statusMessage != null) {
        Text(statusMessage, color = accentBlue, style = MaterialTheme.typography.bodyMedium)
    }

    // This spacer sits between two 12dp gaps from the parent Column, so the space above the first
    // row is 12 + 8 + 12 = 32dp.
    Spacer(Modifier.height(8.dp))
    SettingsMenuRow(strings.settingsMenuProfile) { onOpenSubScreen(SettingsSubScreen.PROFILE) }
    // Clear cache goes straight to the callback and does not change subScreen, so the menu stays
    // on screen and any result can return through statusMessage.
    SettingsMenuRow(strings.settingsMenuClearCache, onClearCache)
    SettingsMenuRow(strings.settingsMenuLanguage) { onOpenSubScreen(SettingsSubScreen.LANGUAGE) }
}

/**
 * Profile view: the device id and its hint are always shown, while the user name and the
 * disconnect button appear only when a session is present.
 */
@Composable
private fun SettingsProfileScreen(
    strings: AppStrings,
    session: XtreamSession?,
    deviceId: String,
    onBack: () -> Unit,
    onDisconnect: () -> Unit,
) {
    // The back row only calls onBack; which screen comes next depends on how the caller updates
    // subScreen.
    SettingsBackRow(label = strings.back, onBack = onBack)

    Text(strings.settingsProfileTitle, color = Color.White, style = MaterialTheme.typography.headlineMedium)
    Spacer(Modifier.height(12.dp))

    Text(strings.settingsDeviceId, color = Color.LightGray)
    Text(deviceId, color = accentBlue, style = MaterialTheme.typography.bodyLarge)
    Text(strings.settingsDeviceIdHint, color = Color.Gray, style = MaterialTheme.typography.bodySmall)

    Spacer(Modifier.height(16.dp))

    if (session != null) {
        Text("${strings.settingsConnected} ${session.serverName}", color = accentBlue)
        Text("${strings.settingsUser} ${session.username}", color = Color.LightGray)
        Spacer(Modifier.height(16.dp))
        // The disconnect button is at least 220dp wide and uses a fixed red container rather than
        // the theme accent, which sets it apart from the other controls.
        Button(
            onClick = onDisconnect,
            modifier = Modifier.widthIn(min = 220.dp),
            colors = ButtonDefaults.colors(containerColor = Color(0xFFC62828), contentColor = Color.White),
        ) {
            Text(strings.settingsDisconnect)
        }
    } else {
        Text(strings.settingsNotConnected, color = Color.Gray)
    }
}

/**
 * Language picker: it builds one full-width row for each AppLanguage entry in declaration order,
 * and the highlight follows the selectedLanguage parameter, so a tap changes the highlight only
 * after the caller passes the new value back in.
 */
@Composable
private fun SettingsLanguageScreen(
    strings: AppStrings,
    selectedLanguage: AppLanguage,
    onBack: () -> Unit,
    onSelectLanguage: (AppLanguage) -> Unit,
) {
    SettingsBackRow(label = strings.back, onBack = onBack)

    Text(strings.settingsLanguageTitle, color = Color.White, style = MaterialTheme.typography.headlineMedium)
    Spacer(Modifier.height(8.dp))

    // isSelected is computed per entry, so at most one row matches selectedLanguage and receives
    // the tinted container and check mark.
    AppLanguage.entries.forEach { language ->
        val isSelected = language == selectedLanguage
        Surface(
            onClick = { onSelectLanguage(language) },
            modifier = Modifier.fillMaxWidth(),
            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = if (isSelected) accentBlue.copy(alpha = 0.35f) else cardBackground,
                focusedContainerColor = accentBlue.copy(alpha = 0.45f),
            ),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    strings.languageLabel(language),
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
                if (isSelected) {
                    Text("✓", color = accentBlue, style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}

/**
 * Back control that wraps its content instead of filling the width; the label serves both as the
 * visible text and as the arrow icon's content description.
 */
@Composable
private fun SettingsBackRow(label: String, onBack: () -> Unit) {
    Surface(
        onClick = onBack,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = cardBackground,
            focusedContainerColor = accentBlue.copy(alpha = 0.35f),
        ),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = label, tint = Color.White)
            Text(label, color = Color.White)
        }
    }
}

/**
 * Full-width menu entry with the title on the left and a chevron pushed to the right by
 * SpaceBetween; the chevron has no content description, so the title alone labels the row.
 */
@Composable
private fun SettingsMenuRow(title: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = cardBackground.copy(alpha = 0.85f),
            focusedContainerColor = accentBlue.copy(alpha = 0.35f),
        ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, color = Color.White, style = MaterialTheme.typography.titleMedium)
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = Color.Gray)
        }
    }
}
