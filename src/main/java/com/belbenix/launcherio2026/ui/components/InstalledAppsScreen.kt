/*
 * Renders a launcher screen that lists installed apps as a grid of compact banner cards.
 * InstalledAppsScreen gets the app list and the loading flag from its caller. It draws a header
 * with a title, a status line and a refresh button, then one of three things: a loading message,
 * an empty message or the grid. Each grid cell goes through InstalledAppCard, which loads that
 * package's banner through InstalledAppsProvider and passes it to AppCard at the fixed compact
 * size. Clicks and refresh requests leave through callbacks, and the screen keeps no list state of
 * its own.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.data.model.InstalledAppInfo
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.util.InstalledAppsProvider

// Compact card dimensions
private val CompactAppWidth  = 120.dp
/**
 * The grid sizes its adaptive columns from CompactAppWidth plus the 12dp gap, so every column is
 * at least 132dp wide.
 */
private val CompactAppHeight = 68.dp   // ≈ 16:9

@Composable
fun InstalledAppsScreen(
    apps: List<InstalledAppInfo>,
    isLoading: Boolean,
    onAppClick: (InstalledAppInfo) -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier
) {
    val strings = LocalAppStrings.current
    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = strings.installedAppsTitle,
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium
                )
                // While loading, the subtitle shows the generic loading text. Otherwise it shows
                // the count, so a list of 12 apps yields installedAppsCount(12).
                Text(
                    text = if (isLoading) strings.homeLoading else strings.installedAppsCount(apps.size),
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The button only forwards onRefresh, and it stays enabled while a load is running.
            Button(
                onClick = onRefresh,
                colors = ButtonDefaults.colors(
                    containerColor = accentBlue,
                    contentColor = Color.White
                )
            ) { Text(strings.installedAppsRefresh) }
        }

        when {
            // Loading is checked first, so a stale non-empty list is hidden during a reload.
            isLoading -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) { Text(strings.installedAppsLoading, color = Color.White) }

            // The empty message appears only once loading has finished and the list has no
            // entries.
            apps.isEmpty() -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) { Text(strings.installedAppsEmpty, color = Color.Gray) }

            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(CompactAppWidth + 12.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The lazy grid requires unique keys, so two entries with the same packageName are
                // not allowed. Keying by package also keeps each card's remembered banner with its
                // app when the list reorders.
                items(
                    apps,
                    key = { it.packageName }
                ) { app ->
                    InstalledAppCard(
                        app = app,
                        onClick = { onAppClick(app) }
                    )
                }
            }
        }
    }
}

@Composable
private fun InstalledAppCard(
    app: InstalledAppInfo,
    onClick: () -> Unit
) {
    // Banner painter, cached per package
    val context = LocalContext.current
    // The banner is looked up again only when the package name changes, not when the context
    // changes.
    val banner = remember(app.packageName) {
        InstalledAppsProvider.getBannerPainter(context, app.packageName)
    }
    // The banner is passed as the icon, so the card shows it at the compact width and height.
    AppCard(
        name = app.label,
        iconPainter = banner,
        onClick = onClick,
        cardWidth = CompactAppWidth,
        cardHeight = CompactAppHeight
    )
}
