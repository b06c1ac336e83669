/*
 * Small composables that each turn one model object into a focusable card or list row. They
 * delegate drawing to AppCard and MediaCard, or to a Surface for categories, and pass the clicked
 * object or category id back through a callback. Null names become empty strings, except for panel
 * apps, which fall back to "App".
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.data.model.Category
import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.data.model.Movie
import com.belbenix.launcherio2026.data.model.PanelApp
import com.belbenix.launcherio2026.data.model.Series
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.cardBackground

/**
 * One row of a category list; the selected category keeps an accent fill.
 */
@Composable
fun CategoryItem(category: Category, selectedCategoryId: String?, onSelect: (String) -> Unit) {
    // Selection is by id equality, so a null selectedCategoryId marks no row.
    val isSelected = category.categoryId == selectedCategoryId
    Surface(
        onClick = { onSelect(category.categoryId) },
        modifier = Modifier.fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isSelected) accentBlue.copy(alpha = 0.35f) else cardBackground,
            focusedContainerColor = accentBlue.copy(alpha = 0.45f),
        ),
    ) {
        Text(
            category.categoryName,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = Color.White,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * A channel as a logo card with its name.
 */
@Composable
fun LiveStreamItem(stream: LiveStream, onClick: (LiveStream) -> Unit) {
    // Channels use AppCard with a wide 140×80 dp card, and the icon URL is passed through even
    // when it is null.
    AppCard(
        name = stream.name.orEmpty(),
        iconUrl = stream.streamIcon,
        onClick = { onClick(stream) },
        cardWidth = 140.dp,
        cardHeight = 80.dp,
    )
}

@Composable
fun MovieItem(movie: Movie, onClick: (Movie) -> Unit) {
    // A missing poster becomes an empty string, so MediaCard always receives a non-null model.
    MediaCard(
        title = movie.name.orEmpty(),
        imageUrl = movie.streamIcon.orEmpty(),
        onClick = { onClick(movie) },
    )
}

@Composable
fun SeriesItem(series: Series, onClick: (Series) -> Unit) {
    // The year is the first four characters of releaseDate, so "2019-05-01" gives "2019"; a null
    // or blank result shows no year.
    MediaCard(
        title = series.name.orEmpty(),
        imageUrl = series.cover.orEmpty(),
        year = series.releaseDate?.take(4)?.takeIf { it.isNotBlank() },
        onClick = { onClick(series) },
    )
}

@Composable
fun AppItem(app: PanelApp, onClick: (PanelApp) -> Unit) {
    // A panel app without a name is labelled "App".
    AppCard(
        name = app.name ?: "App",
        iconUrl = app.iconUrl,
        onClick = { onClick(app) },
    )
}
