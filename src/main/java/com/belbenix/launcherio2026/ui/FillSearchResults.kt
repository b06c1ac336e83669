/*
 * Widens a search to the whole server catalogue by adding up to 10 movies, 10 series and 8 live
 * channels whose name contains the query. Each hit is stored in the caller's map under a
 * kind-prefixed id such as "movie-42". An id already present from the local search is overwritten
 * in place, so LinkedHashMap keeps its original position and the entry is not duplicated.
 */
package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.ui.model.SearchResultItem
import com.belbenix.launcherio2026.ui.model.SearchResultKind
import java.util.Locale

suspend fun fillSearchResults(
    model: LauncherViewModel,
    q: String,
    results: LinkedHashMap<String, SearchResultItem>,
) {
    // Names are lowercased with Locale.ROOT, but q is used as given, so q must already be
    // lowercase to match. A null name counts as an empty string. Example: q "matrix" matches "The
    // Matrix", while q "Matrix" matches nothing.
    model.xtreamRepository.getVodStreams(null).filter { (it.name ?: "").lowercase(Locale.ROOT).contains(q) }
        .take(10).forEach { movie ->
            results["movie-${movie.streamId}"] = SearchResultItem(
                id = "movie-${movie.streamId}",
                title = movie.name ?: "",
                subtitle = "Filme · servidor",
                kind = SearchResultKind.MOVIE,
                posterUrl = movie.streamIcon,
                movie = movie,
            )
        }
    model.xtreamRepository.getSeries(null).filter { (it.name ?: "").lowercase(Locale.ROOT).contains(q) }
        .take(10).forEach { series ->
            results[
                "series-${series.seriesId}",
            ] = SearchResultItem(
                id = "series-${series.seriesId}",
                title = series.name ?: "",
                subtitle = "Série · servidor",
                kind = SearchResultKind.SERIES,
                posterUrl = series.cover,
                series = series,
            )
        }
    model.xtreamRepository.getLiveStreams(null).filter { (it.name ?: "").lowercase(Locale.ROOT).contains(q) }
        .take(8).forEach { ch ->
            results["live-${ch.streamId}"] = SearchResultItem(
                id = "live-${ch.streamId}",
                title = ch.name ?: "",
                subtitle = "Canal · servidor",
                kind = SearchResultKind.LIVE,
                posterUrl = ch.streamIcon,
                live = ch,
            )
        }
}
