/*
 * Builds and draws a TV launcher's left navigation rail with Compose for TV. buildNavItems turns
 * localized strings into eight destinations, each keyed by a route string. SideBar rebuilds that
 * list on every composition, draws a brand header from an optional logo URL and the app name, and
 * then draws one selectable Surface per destination. Which item counts as selected comes only from
 * comparing the caller's selectedRoute with each item's route. Clicks go back through
 * onItemSelected, so the caller owns the navigation state and must pass the new route back in.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.SelectableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.belbenix.launcherio2026.R
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.sidebarBackground

/**
 * List order is the top-to-bottom order on screen. Routes are plain strings that SideBar matches
 * against selectedRoute, so callers must use these exact values. The kids entry passes iconRes by
 * name instead of a color, which leaves iconColor at the class default and makes SideBar draw that
 * drawable in place of the vector icon.
 */
fun buildNavItems(strings: AppStrings): List<NavigationItem> = listOf(
    NavigationItem(strings.navHome,          Icons.Default.Home,         "home",     Color(0xFF42A5F5)),
    NavigationItem(strings.navLive,          Icons.Default.Tv,           "live",     Color(0xFFEF5350)),
    NavigationItem(strings.navMovies,        Icons.Default.Movie,        "movies",   Color(0xFFFFB300)),
    NavigationItem(strings.navSeries,        Icons.Default.VideoLibrary, "series",   Color(0xFFAB47BC)),
    NavigationItem(strings.navKids,          Icons.Default.Face,         "kids",     iconRes = R.drawable.kids1),
    NavigationItem(strings.navMusic,         Icons.Default.MusicNote,    "music",    Color(0xFF66BB6A)),
    NavigationItem(strings.navApps,          Icons.Default.Apps,         "apps",     Color(0xFF26C6DA)),
    NavigationItem(strings.navSettings,      Icons.Default.Settings,     "settings", Color(0xFF90A4AE))
)

/**
 * Stateless apart from the remembered click lambdas: everything shown comes from the parameters,
 * and the settings lock is only shown in the label, never enforced here.
 */
@Composable
fun SideBar(
    strings: AppStrings,
    selectedRoute: String,
    onItemSelected: (NavigationItem) -> Unit,
    logoUrl: String? = null,
    appName: String = "NEXUS TV",
    settingsLocked: Boolean = false,
    modifier: Modifier = Modifier
) {
    val navItems = buildNavItems(strings)
    // First word is drawn in white, the rest of the name in the accent color
    val nameParts = appName.trim().split(" ", limit = 2)
    val nexusPart  = nameParts.firstOrNull() ?: "NEXUS"
    // With a one-word name such as "NEXUS", drop(1) leaves nothing, the join yields "" and ifBlank
    // substitutes "TV".
    val tvPart     = nameParts.drop(1).joinToString(" ").ifBlank { "TV" }
    // Fixed 260dp width; the horizontal gradient fades from a 95% opaque background to
    // transparent, so content behind the rail shows through toward its right edge.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(260.dp)
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        sidebarBackground.copy(alpha = 0.95f),
                        Color.Transparent
                    )
                )
            )
            .padding(start = 24.dp, top = 48.dp, end = 24.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The bottom padding of 40dp sets the header apart from the menu, on top of the
            // column's 8dp spacing.
            Row(
                modifier = Modifier.padding(bottom = 40.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // isNullOrBlank covers null, "" and whitespace-only URLs. The spacer sits inside
                // the branch, so the name has no leading gap when there is no logo.
                if (!logoUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = logoUrl,
                        contentDescription = appName,
                        modifier = Modifier.height(36.dp).widthIn(max = 120.dp),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(Modifier.width(12.dp))
                }
                // The first word is drawn in white and the rest in accentBlue, as two separate
                // Text calls in one row.
                Text(
                    nexusPart,
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold)
                )
                // The leading space is the only gap between the two words, because they are
                // separate Text composables.
                Text(
                    " $tvPart",
                    color = accentBlue,
                    style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold)
                )
            }
            // selectableGroup marks the items as one group of selectable options for accessibility
            // services.
            Column(
                modifier = Modifier.selectableGroup(),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                navItems.forEach { item ->
                    val isSelected = selectedRoute == item.route
                    // The container shading goes focused 25%, pressed 35%, selected 18% of
                    // accentBlue, so D-pad focus stays visible even on the selected item. Focus
                    // also scales the item to 105%.
                    Surface(
                        selected = isSelected,
                        onClick  = remember(onItemSelected, item) { { onItemSelected(item) } },
                        modifier = Modifier.fillMaxWidth(),
                        shape    = SelectableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
                        colors   = SelectableSurfaceDefaults.colors(
                            containerColor        = Color.Transparent,
                            focusedContainerColor = accentBlue.copy(alpha = 0.25f),
                            pressedContainerColor = accentBlue.copy(alpha = 0.35f),
                            selectedContainerColor = accentBlue.copy(alpha = 0.18f)
                        ),
                        scale = SelectableSurfaceDefaults.scale(focusedScale = 1.05f)
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A drawable icon is drawn untinted at 28dp and labelled with the
                            // title. A vector icon is 24dp, carries no content description, and
                            // uses its color at full alpha only when selected (72% otherwise).
                            if (item.iconRes != null) {
                                Image(
                                    painter = painterResource(item.iconRes),
                                    contentDescription = item.title,
                                    modifier = Modifier.size(28.dp),
                                    contentScale = ContentScale.Fit
                                )
                            } else {
                                Icon(
                                    imageVector = item.icon,
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp),
                                    tint = if (isSelected) item.iconColor else item.iconColor.copy(alpha = 0.72f)
                                )
                            }
                            Spacer(Modifier.width(16.dp))
                            // The padlock suffix appears only on the settings route and only while
                            // settingsLocked is true. Selected labels are white, all others gray.
                            Text(
                                text  = if (item.route == "settings" && settingsLocked) "${item.title} 🔒" else item.title,
                                color = if (isSelected) Color.White else Color.Gray,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                }
            }
        }
    }
}
