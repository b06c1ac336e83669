/*
 * Provides four clickable card composables for a TV interface, each built on a tv-material3
 * Surface that takes the click callback and a focusedScale so the focused card grows slightly. The
 * cards differ in where their picture comes from: a drawable resource, a vector icon over a
 * caller-supplied gradient, or a network URL loaded through Coil's AsyncImage. AppCard can also
 * take a ready Painter. When no image is available, the URL-based cards draw a flat cardBackground
 * fill instead. Text is drawn in fixed white or accent colours, and the "new" badge text comes
 * from LocalAppStrings so it follows the active localization.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.cardBackground

/**
 * Streaming service category card showing a drawable logo.
 */
@Composable
fun StreamingCategoryCard(
    imageRes: Int,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cardWidth: Dp = 210.dp,
    cardHeight: Dp = 88.dp
) {
    // Both dimensions come from parameters, and focusedScale 1.05 enlarges the default 210dp-wide
    // card to about 220.5dp while it has focus.
    Surface(
        onClick = onClick,
        modifier = modifier
            .width(cardWidth)
            .height(cardHeight),
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f)
    ) {
        // ContentScale.Fit keeps the whole logo visible inside the padded area, which is 198 x 80
        // dp with the defaults, leaving empty margins rather than cropping.
        Image(
            painter = painterResource(imageRes),
            contentDescription = contentDescription,
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 6.dp, vertical = 4.dp),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Category card with a gradient background, title, subtitle and icon.
 */
@Composable
fun CategoryCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    gradient: Brush,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the height is fixed at 120dp, so the card's width must come from the caller's modifier
    // or from the content.
    Surface(
        onClick = onClick,
        modifier = modifier.height(120.dp),
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(16.dp)),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.06f)
    ) {
        // The gradient is painted on this Box, which wraps the Column; the Column's fillMaxSize
        // makes it span the Surface's bounds.
        Box(modifier = Modifier.background(gradient)) {
            // SpaceBetween pushes the text block to the top and the icon to the bottom of the 88dp
            // left after 16dp padding on each side.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // Grouping title and subtitle in one Column makes SpaceBetween treat them as a
                // single child, so they stay stacked together.
                Column {
                    Text(
                        title,
                        color = Color.White,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                    )
                    // The subtitle is held to one ellipsized line, while the title above has no
                    // line limit.
                    Text(
                        subtitle,
                        color = Color.White.copy(alpha = 0.7f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The icon is decorative, with a null contentDescription, and aligning it to End
                // puts it in the bottom-right corner.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .align(Alignment.End),
                    tint = Color.White.copy(alpha = 0.5f)
                )
            }
        }
    }
}

/**
 * Poster card 150dp wide: only the 220dp-tall image Surface is focusable and scaled, while the
 * title underneath stays fixed.
 */
@Composable
fun MediaCard(
    title: String,
    imageUrl: String,
    year: String? = null,
    isNew: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read from a CompositionLocal during composition, and used only for the badge label.
    val strings = LocalAppStrings.current

    Column(
        modifier = modifier.width(150.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // At focusedScale 1.08 the 150 x 220 dp poster draws at about 162 x 237.6 dp when focused.
        Surface(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp),
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.08f)
        ) {
            Box {
                // A blank or whitespace-only URL skips the network load and shows the flat
                // placeholder fill instead.
                if (imageUrl.isNotBlank()) {
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(cardBackground)
                    )
                }

                // Only null hides the year badge, so an empty string still draws a small padded
                // dark box; with no align, the badge sits at the Box's default top-start corner.
                if (year != null) {
                    // The first padding acts as an outer margin, the background fills what is
                    // left, and the second padding is the inner space around the text.
                    Text(
                        year,
                        modifier = Modifier
                            .padding(8.dp)
                            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                            .padding(horizontal = 4.dp, vertical = 2.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                // Placing this badge at TopEnd keeps it clear of the year badge at top-start, so
                // both can appear at once.
                if (isNew) {
                    Text(
                        strings.badgeNew,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp)
                            .background(Color.Red, RoundedCornerShape(4.dp))
                            .padding(horizontal = 4.dp, vertical = 2.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }

        // The title sits outside the Surface, so it is neither clickable nor scaled on focus.
        Text(
            title,
            modifier = Modifier.padding(horizontal = 4.dp),
            color = Color.White,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * App icon card for launcher - Supports both local painters and network URLs,
 * with a placeholder icon when neither is available.
 */
@Composable
fun AppCard(
    name: String,
    iconUrl: String? = null,
    iconPainter: Painter? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cardWidth: Dp = 160.dp,
    cardHeight: Dp = 90.dp,
    cornerRadius: Dp = 10.dp,
    showLabel: Boolean = true,
    actionHint: String? = null
) {
    // The 4dp gap applies only when a label is shown, and any action hint still follows the
    // Surface directly when it isn't.
    Column(
        modifier = modifier.width(cardWidth),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(if (showLabel) 4.dp else 0.dp)
    ) {
        Surface(
            onClick = onClick,
            modifier = Modifier
                .width(cardWidth)
                .height(cardHeight),
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(cornerRadius)),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.06f)
        ) {
            // The image source is chosen in order: painter, then URL, then placeholder. If both a
            // painter and a URL are passed, the painter wins and the URL is ignored.
            when {
                iconPainter != null -> {
                    Image(
                        painter = iconPainter,
                        contentDescription = name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                // isNullOrBlank treats null, "" and "   " alike, and all three fall through to the
                // placeholder.
                !iconUrl.isNullOrBlank() -> {
                    AsyncImage(
                        model = iconUrl,
                        contentDescription = name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                else -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(cardBackground),
                        contentAlignment = Alignment.Center
                    ) {
                        // Unlike the image branches, which use name as their description, the
                        // placeholder icon has no content description.
                        Icon(Icons.Default.Apps, null, tint = Color.White)
                    }
                }
            }
        }

        // Constraining the label to cardWidth makes the ellipsis fall at the card's edge rather
        // than at the Column's width.
        if (showLabel) {
            Text(
                name,
                modifier = Modifier.width(cardWidth),
                color = Color.White,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall
            )
        }

        // The hint appears only for non-blank text, and since it sets no overflow, a long hint is
        // cut off at one line without an ellipsis.
        if (!actionHint.isNullOrBlank()) {
            Text(
                actionHint,
                modifier = Modifier.width(cardWidth),
                color = accentBlue,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
