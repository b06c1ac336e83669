/*
 * Wraps a chosen live stream, movie or series in one sealed type, so callers can read a title and
 * image URL without checking the kind. A series selection also holds its seasons keyed by season
 * number, the chosen season and a loading flag, and derives the episode list from them.
 */
package com.belbenix.launcherio2026.ui.model

import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.data.model.Movie
import com.belbenix.launcherio2026.data.model.Series
import com.belbenix.launcherio2026.data.model.SeriesEpisode

sealed class ContentSelection {
    abstract val title: String
    abstract val imageUrl: String?

    data class Live(val stream: LiveStream) : ContentSelection() {
        // A null name gives an empty title instead of null.
        override val title: String get() = stream.name ?: ""
        override val imageUrl: String? get() = stream.streamIcon
    }

    data class MovieItem(val movie: Movie) : ContentSelection() {
        override val title: String get() = movie.name ?: ""
        override val imageUrl: String? get() = movie.streamIcon
    }

    data class SeriesItem(
        val series: Series,
        val seasons: Map<Int, List<SeriesEpisode>> = emptyMap(),
        val selectedSeason: Int? = null,
        val isLoadingSeasons: Boolean = false
    ) : ContentSelection() {
        override val title: String get() = series.name ?: ""
        override val imageUrl: String? get() = series.cover

        /**
         * The list is empty when no season is chosen or the map has no entry for it. For example,
         * selectedSeason 2 with only season 1 loaded gives an empty list.
         */
        val episodesForSelectedSeason: List<SeriesEpisode>
            get() = selectedSeason?.let { seasons[it] } ?: emptyList()
    }
}
