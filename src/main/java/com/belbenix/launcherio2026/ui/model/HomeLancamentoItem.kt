/*
 * Puts entries drawn from a TmdbHomeItem, a Movie or a Series behind one key, title, image URL and
 * year, so a list can render them the same way.
 */
package com.belbenix.launcherio2026.ui.model

import com.belbenix.launcherio2026.data.model.Movie
import com.belbenix.launcherio2026.data.model.Series
import com.belbenix.launcherio2026.data.model.TmdbHomeItem

sealed class HomeLancamentoItem {
    abstract val key: String
    abstract val title: String
    abstract val imageUrl: String?
    abstract val year: String?

    data class FromTmdb(val item: TmdbHomeItem) : HomeLancamentoItem() {
        // The source prefix keeps keys from the three kinds apart. Adding mediaType separates TMDB
        // items that share an id but differ in media type.
        override val key: String get() = "tmdb-${item.id}-${item.mediaType}"
        override val title: String get() = item.title
        override val imageUrl: String? get() = item.posterUrl
        override val year: String? get() = item.year
    }

    data class FromMovie(val movie: Movie) : HomeLancamentoItem() {
        override val key: String get() = "movie-${movie.streamId}"
        override val title: String get() = movie.name ?: ""
        override val imageUrl: String? get() = movie.streamIcon
        /**
         * Movie entries carry no year.
         */
        override val year: String? get() = null
    }

    data class FromSeries(val series: Series) : HomeLancamentoItem() {
        override val key: String get() = "series-${series.seriesId}"
        override val title: String get() = series.name ?: ""
        override val imageUrl: String? get() = series.cover
        /**
         * Keeps the first four characters of the release date, so "2021-05-10" gives "2021". A
         * shorter string is kept whole, and null stays null.
         */
        override val year: String? get() = series.releaseDate?.take(4)
    }
}
