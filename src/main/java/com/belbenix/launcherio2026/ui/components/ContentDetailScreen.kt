/*
 * Detail screen driven only by its parameters, with a poster card on the left and a text column on
 * the right. Its only own state is the focus requester that puts Play in front. Seasons, the
 * selected season and its episodes all come from the ContentSelection.SeriesItem. Choices go back
 * through onSelectSeason and onPlayEpisode, so a new season appears only after the caller supplies
 * an updated selection.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.belbenix.launcherio2026.data.model.SeriesEpisode
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.model.ContentSelection
import com.belbenix.launcherio2026.ui.theme.accentBlue
import com.belbenix.launcherio2026.ui.theme.cardBackground
import kotlinx.coroutines.delay

/**
 * Detail page of a movie or series: poster, overview (TMDB's, else the series plot), play, and for
 * a series its seasons and the episodes of the chosen season.
 */
@Composable
fun ContentDetailScreen(
    selection: ContentSelection,
    overview: String?,
    posterUrl: String?,
    isLoading: Boolean,
    onBack: () -> Unit,
    onPlay: () -> Unit,
    onSelectSeason: (Int) -> Unit,
    onPlayEpisode: (SeriesEpisode) -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = LocalAppStrings.current
    // Null for movies, which skips every series-only element below.
    val series = selection as? ContentSelection.SeriesItem
    val playFocus = remember { FocusRequester() }
    // Play takes the first focus, so OK right after opening starts playback.
    LaunchedEffect(Unit) {
        // The short delay lets the button attach its focusRequester before the request. If it is
        // still not attached, requestFocus throws IllegalStateException, which is ignored, and
        // focus stays wherever the system put it.
        delay(80)
        try { playFocus.requestFocus() } catch (_: IllegalStateException) {}
    }

    Row(
        modifier = modifier.fillMaxSize().padding(48.dp),
        horizontalArrangement = Arrangement.spacedBy(32.dp),
    ) {
        Box(
            modifier = Modifier
                .width(240.dp)
                .height(360.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(cardBackground),
        ) {
            // posterUrl is used whenever it is non-null, even if blank. The image is drawn only
            // when the chosen value is not blank; otherwise the card stays an empty rounded box.
            val poster = posterUrl ?: selection.imageUrl
            if (!poster.isNullOrBlank()) {
                AsyncImage(
                    model = poster,
                    contentDescription = selection.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }

        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(selection.title, color = Color.White, style = MaterialTheme.typography.headlineMedium)
            // Precedence: loading text, then the given overview, then the series plot, then a
            // fixed fallback. For example, a movie with a blank overview that is not loading shows
            // detailNoOverview.
            Text(
                when {
                    isLoading -> strings.contentLoading
                    !overview.isNullOrBlank() -> overview
                    !series?.series?.plot.isNullOrBlank() -> series?.series?.plot.orEmpty()
                    else -> strings.detailNoOverview
                },
                color = Color.LightGray,
                maxLines = 5,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Play carries the focusRequester that the delayed request above targets; without
                // this modifier that request throws and is ignored.
                Button(
                    onClick = onPlay,
                    modifier = Modifier.focusRequester(playFocus),
                    colors = ButtonDefaults.colors(containerColor = accentBlue, contentColor = Color.White),
                ) { Text(strings.detailPlay) }
                Button(
                    onClick = onBack,
                    colors = ButtonDefaults.colors(containerColor = Color(0xFF37474F), contentColor = Color.White),
                ) { Text(strings.back) }
            }

            if (series != null) {
                Text(strings.detailSeasons, color = Color.White, style = MaterialTheme.typography.titleMedium)
                // The loading note sits above the chips rather than replacing them, so seasons
                // already present stay listed while more load.
                if (series.isLoadingSeasons) {
                    Text(strings.contentLoading, color = Color.Gray)
                }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Season keys are Ints sorted numerically, so 10 follows 9. Only the chip
                    // equal to selectedSeason is tinted, and a click only reports the season
                    // through onSelectSeason.
                    items(series.seasons.keys.sorted()) { season ->
                        DetailChip(
                            text = strings.seasonLabel(season),
                            selected = season == series.selectedSeason,
                            onClick = { onSelectSeason(season) },
                        )
                    }
                }
                Text(strings.detailEpisodes, color = Color.White, style = MaterialTheme.typography.titleMedium)
                // weight(1f) gives the episode list the column height that remains, so it scrolls
                // inside the screen instead of stretching the column.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Episode chips are never marked selected, and each one plays its episode
                    // directly through onPlayEpisode.
                    items(series.episodesForSelectedSeason) { episode ->
                        DetailChip(
                            text = "▶  " + strings.episodeLabel(episode.episodeNum, episode.title),
                            selected = false,
                            onClick = { onPlayEpisode(episode) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Focusable rounded chip used for seasons and episodes: a light accent tint when selected, a
 * stronger one when focused, and a single ellipsized line of text.
 */
@Composable
private fun DetailChip(text: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) accentBlue.copy(alpha = 0.35f) else cardBackground,
            focusedContainerColor = accentBlue.copy(alpha = 0.45f),
        ),
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            color = Color.White,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
