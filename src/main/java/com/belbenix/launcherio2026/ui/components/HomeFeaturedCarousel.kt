/*
 * Shows a TV home-screen hero banner for a list of featured items, or a placeholder box while
 * loading or when the list is empty. The caller owns the selected position: the composable reads
 * selectedIndex, clamps it for display, and reports each change through onIndexChange. Those
 * changes come from a timed auto-advance or from a click on one of the indicator dots. The caller
 * must write the reported index back into selectedIndex for the banner to move. Each banner stacks
 * a cropped image, a darkening gradient, a text column and a dot row inside one rounded 300 dp
 * box.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.belbenix.launcherio2026.data.model.TmdbHomeItem
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.theme.cardBackground
import kotlinx.coroutines.delay

@Composable
fun HomeFeaturedCarousel(
    items: List<TmdbHomeItem>,
    selectedIndex: Int,
    onIndexChange: (Int) -> Unit,
    isLoading: Boolean,
    modifier: Modifier = Modifier
) {
    val cardShape = RoundedCornerShape(20.dp)
    val strings = LocalAppStrings.current
    // Loading is checked before emptiness, so an empty list during loading shows the loading text,
    // not the unavailable text.
    if (isLoading) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(300.dp)
                .clip(cardShape)
                .background(cardBackground),
            contentAlignment = Alignment.Center
        ) {
            Text(strings.featuredLoading, color = Color.Gray)
        }
        return
    }
    if (items.isEmpty()) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(300.dp)
                .clip(cardShape)
                .background(cardBackground),
            contentAlignment = Alignment.Center
        ) {
            Text(strings.featuredUnavailable, color = Color.Gray)
        }
        return
    }

    // Clamping keeps the lookup in range when the caller's index is out of bounds: with 5 items, 7
    // becomes 4 and -1 becomes 0. The list is non-empty here, so lastIndex is at least 0.
    val safeIndex = selectedIndex.coerceIn(0, items.lastIndex)
    val current = items[safeIndex]

    // Auto-advance to the next item every 8 seconds.
    LaunchedEffect(items, selectedIndex) {
        // With a single item there is nothing to advance to, so no timer runs.
        if (items.size <= 1) return@LaunchedEffect
        delay(8000)
        // The modulo wraps past the end: with 3 items and index 2, (2 + 1) % 3 gives 0.
        onIndexChange((selectedIndex + 1) % items.size)
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(300.dp)
            .clip(cardShape),
        contentAlignment = Alignment.TopStart
    ) {
        // The backdrop URL is preferred, and the poster URL is used when the backdrop is null. The
        // card background stays visible behind the image while it loads.
        AsyncImage(
            model = current.backdropUrl ?: current.posterUrl,
            contentDescription = current.title,
            modifier = Modifier
                .fillMaxSize()
                .background(cardBackground),
            contentScale = ContentScale.Crop
        )
        // The gradient runs from near-opaque black at the left edge to transparent at the right.
        // This keeps the white text column, which is anchored at the start, readable over any
        // image.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.92f),
                            Color.Black.copy(alpha = 0.55f),
                            Color.Transparent
                        )
                    )
                )
        )
        // Capping the width at 520 dp keeps the text inside the darker left part of the gradient.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .widthIn(max = 520.dp)
                .padding(28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // When the item has no year, a fixed fallback string is passed to the localized label
            // instead.
            Text(
                text = strings.featuredLabel(current.year ?: "2026"),
                color = Color.White.copy(alpha = 0.75f),
                style = MaterialTheme.typography.labelMedium
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = current.title,
                color = Color.White,
                style = MaterialTheme.typography.displaySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(10.dp))
            // A blank overview, including one that is only whitespace, is replaced by fixed
            // fallback text.
            Text(
                text = current.overview.ifBlank { "Sinopse em breve." },
                color = Color.White.copy(alpha = 0.88f),
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis
            )
        }
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // There is one dot per item. The selected dot is drawn larger and fully white, and
            // clicking any dot reports its index straight to the caller.
            items.forEachIndexed { index, _ ->
                Surface(
                    onClick = { onIndexChange(index) },
                    modifier = Modifier.size(if (index == safeIndex) 10.dp else 8.dp),
                    shape = ClickableSurfaceDefaults.shape(
                        shape = RoundedCornerShape(50)
                    )
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                if (index == safeIndex) Color.White else Color.White.copy(alpha = 0.4f)
                            )
                    )
                }
            }
        }
    }
}
