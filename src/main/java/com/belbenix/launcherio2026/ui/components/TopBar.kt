/*
 * Draws a right-aligned TV launcher header with a search chip, a weather block, Wi-Fi, Bluetooth
 * and profile icon buttons, an optional device-code badge and a two-line clock. formatNow builds
 * the clock text as one "time|date" string. TopBar keeps that string in remembered state,
 * refreshes it every 30 seconds from a LaunchedEffect and splits it back into two lines when
 * drawing. Clicks go straight to the caller's lambdas. TopBarChip and TopBarIconButton share one
 * surface style: transparent at rest and tinted white when focused.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.R
import com.belbenix.launcherio2026.ui.localization.AppLanguage
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.theme.accentBlue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

@Composable
fun TopBar(
    strings: AppStrings,
    deviceDisplayCode: String,
    networkTransport: String,
    appLanguage: AppLanguage,
    onSearchClick: () -> Unit,
    onWifiClick: () -> Unit,
    onBluetoothClick: () -> Unit,
    onProfileClick: () -> Unit
) {
    // Keying remember on appLanguage rebuilds the state with a freshly formatted value as soon as
    // the language changes, so the clock switches language at once instead of at the next tick.
    var currentTime by remember(appLanguage) { mutableStateOf(formatNow(appLanguage)) }
    // The effect restarts whenever appLanguage changes, which cancels the previous loop. It also
    // stops when TopBar leaves composition, because delay is cancellable. With a 30 second period
    // the shown minute can trail the real one by up to 30 seconds.
    LaunchedEffect(appLanguage) {
        while (true) {
            delay(30_000)
            currentTime = formatNow(appLanguage)
        }
    }

    // Arrangement.End pushes the single inner group against the right edge of the full-width, 80dp
    // bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.End
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The chip shows an icon and a visible label, and both use strings.search, so its
            // spoken and visible text match.
            TopBarChip(onClick = onSearchClick) {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = strings.search,
                    modifier = Modifier.size(20.dp),
                    tint = Color.White
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = strings.search, color = Color.White, style = MaterialTheme.typography.bodyMedium)
            }

            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null description marks the sun icon as decorative. This weather block has no
                // click handler and does not use strings or appLanguage.
                Icon(
                    imageVector = Icons.Default.WbSunny,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color.Yellow
                )
                Spacer(modifier = Modifier.width(8.dp))
                Column {
                    Text(text = "28°C", color = Color.White, style = MaterialTheme.typography.bodyMedium)
                    Text(text = "Parcialmente nublado", color = Color.Gray, style = MaterialTheme.typography.labelSmall)
                }
            }

            // The inner icon has a null description because TopBarIconButton already puts
            // contentDescription on the focusable surface, and a second label would be read twice.
            TopBarIconButton(
                onClick = onWifiClick,
                contentDescription = strings.wifiSettings,
                content = {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_wifi),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
            )

            TopBarIconButton(
                onClick = onBluetoothClick,
                contentDescription = strings.bluetoothSettings,
                content = {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_bluetooth),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
            )

            // The badge shows only when the code contains at least one non-whitespace character,
            // so an empty or all-space code hides it completely.
            if (deviceDisplayCode.isNotBlank()) {
                Box(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .background(accentBlue.copy(alpha = 0.22f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = deviceDisplayCode,
                        color = accentBlue,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // formatNow's template yields time before the "|" and the date after it. getOrElse
            // falls back to empty text if a part is missing, so a string with no "|" shows the
            // time line and an empty date line.
            val parts = currentTime.split("|")
            Column(modifier = Modifier.padding(horizontal = 8.dp), horizontalAlignment = Alignment.End) {
                Text(text = parts.getOrElse(0) { "" }, color = Color.White, style = MaterialTheme.typography.bodyMedium)
                Text(text = parts.getOrElse(1) { "" }, color = Color.Gray, style = MaterialTheme.typography.labelSmall)
            }

            TopBarIconButton(
                onClick = onProfileClick,
                contentDescription = strings.systemSettings,
                content = {
                    Icon(
                        imageVector = Icons.Default.AccountCircle,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.White
                    )
                }
            )
        }
    }
}

/**
 * Wraps free-form row content, such as an icon plus label, in a clickable TV Surface. Its width
 * comes from the content, unlike the fixed-size icon button.
 */
@Composable
private fun TopBarChip(onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    // Both helpers build the same 10dp rounded shape and colours, so every control in the bar
    // highlights the same way when focused.
    val shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp))
    val colors = ClickableSurfaceDefaults.colors(
        containerColor = Color.Transparent,
        focusedContainerColor = Color.White.copy(alpha = 0.12f)
    )
    Surface(
        onClick = onClick,
        modifier = Modifier.padding(horizontal = 2.dp),
        shape = shape,
        colors = colors
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            content()
        }
    }
}

/**
 * Gives each icon-only control a fixed 44dp square hit area with its content centred. The
 * accessibility label is set on the Surface through semantics, because the icon alone carries
 * none.
 */
@Composable
private fun TopBarIconButton(
    onClick: () -> Unit,
    contentDescription: String,
    content: @Composable () -> Unit
) {
    val shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp))
    val colors = ClickableSurfaceDefaults.colors(
        containerColor = Color.Transparent,
        focusedContainerColor = Color.White.copy(alpha = 0.12f)
    )
    Surface(
        onClick = onClick,
        modifier = Modifier.size(44.dp).semantics { this.contentDescription = contentDescription },
        shape = shape,
        colors = colors
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            content()
        }
    }
}

/**
 * Maps the app language to a Locale and formats the current moment as time and date, joined by "|"
 * for TopBar to split.
 */
private fun formatNow(appLanguage: AppLanguage): String {
    val locale =
        when (appLanguage) {
            AppLanguage.PORTUGUESE -> Locale("pt", "BR")
            AppLanguage.ENGLISH -> Locale.ENGLISH
            AppLanguage.SPANISH -> Locale("es", "ES")
        }
    // "HH" gives a 24-hour clock in every locale. Only month and weekday names change with the
    // language.
    val time = SimpleDateFormat("HH:mm", locale).format(Date())
    // The weekday comes out in full and the month abbreviated, in locale spelling.
    val raw = SimpleDateFormat("EEEE, d MMM yyyy", locale).format(Date())
    // Some locales return weekday names in lowercase. Here only the first character is title-cased
    // with the same locale. Characters that are already uppercase, or are not letters, stay as
    // they are.
    val date =
        if (raw.isEmpty()) raw else raw.replaceFirstChar { ch ->
            if (ch.isLowerCase()) ch.titlecase(locale) else ch.toString()
        }
    // The "|" separator is the contract with TopBar's split. Neither format pattern produces that
    // character itself.
    return "$time|$date"
}
