/*
 * Builds two TV screens in Compose that hold no state of their own: callers pass in data, and user
 * actions go back out through callbacks. ContentBrowser shows a title, then either an error
 * message or a category column beside one shared grid of live channels, movies and series.
 * AppsGrid shows the given apps in a single horizontal row under a heading.
 */
package com.belbenix.launcherio2026.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.data.model.Category
import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.data.model.Movie
import com.belbenix.launcherio2026.data.model.PanelApp
import com.belbenix.launcherio2026.data.model.Series
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings

/**
 * The caller owns the selection. Picking a category only calls onSelectCategory, so the caller
 * must pass back a new selectedCategoryId and new lists for the screen to change.
 */
@Composable
fun ContentBrowser(
    title: String,
    categories: List<Category>,
    selectedCategoryId: String?,
    isLoading: Boolean,
    error: String?,
    liveStreams: List<LiveStream> = emptyList(),
    movies: List<Movie> = emptyList(),
    seriesList: List<Series> = emptyList(),

    onSelectCategory: (String) -> Unit,
    onChannelClick: (LiveStream) -> Unit,
    onMovieClick: (Movie) -> Unit,
    onSeriesClick: (Series) -> Unit,

    modifier: Modifier = Modifier
) {
    // Reading the composition local makes the loading text follow whichever string set is provided
    // above this composable.
    val strings = LocalAppStrings.current

    Column(modifier.fillMaxSize()) {

        Text(
            title,
            color = Color.White,
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // A null or whitespace-only error counts as no error. A non-blank error returns early
        // after the title, so the categories and the grid are not shown.
        if (!error.isNullOrBlank()) {
            Text(error, color = Color(0xFFEF5350))
            return
        }

        // weight(1f) gives this row all of the column's height left below the title.
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top
        ) {

            LazyColumn(
                modifier = Modifier
                    .width(220.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Lazy lists need unique keys, so two categories with the same categoryId would
                // fail at composition.
                items(categories, key = { it.categoryId }) {
                    CategoryItem(it, selectedCategoryId, onSelectCategory)
                }
            }

            Column(modifier = Modifier.weight(1f)) {
                // While loading, only the grid is replaced. The category column stays usable.
                if (isLoading) {
                    Box(Modifier.fillMaxSize(), Alignment.Center) {
                        Text(strings.contentLoading, color = Color.White)
                    }
                } else {
                    // Adaptive columns fit as many cells of at least 140dp as the width allows.
                    // For example, 600dp with 12dp gaps gives (600+12)/(140+12) = 4 columns.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(140.dp),
                        contentPadding = PaddingValues(bottom = 12.dp),
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // All three lists share one grid and one key space, so each key gets a
                        // type prefix. Two items of the same type with equal id and name would
                        // still collide.
                        items(liveStreams, key = { "live-${it.streamId}-${it.name}" }) {
                            LiveStreamItem(it, onChannelClick)
                        }

                        items(movies, key = { "vod-${it.streamId}-${it.name}" }) {
                            MovieItem(it, onMovieClick)
                        }

                        items(seriesList, key = { "series-${it.seriesId}-${it.name}" }) {
                            SeriesItem(it, onSeriesClick)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun AppsGrid(apps: List<PanelApp>, onAppClick: (PanelApp) -> Unit, onRefresh: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxSize()) {
        Text("Apps favoritos", color = Color.White, style = MaterialTheme.typography.headlineMedium, modifier = Modifier.padding(bottom = 20.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Each app id must be unique within the row, or the lazy row fails on a duplicate key.
            items(apps, key = { it.id }) { app -> AppItem(app, onAppClick) }
        }
    }
}
