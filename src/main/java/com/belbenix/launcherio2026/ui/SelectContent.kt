/*
 * Fills the detail panel for a chosen item. It sets the content tab, loads seasons first for
 * series, then fetches TMDB details by title and writes the overview and poster while clearing the
 * loading flag.
 */
package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.ui.model.ContentSelection
import com.belbenix.launcherio2026.ui.model.ContentTab
import kotlinx.coroutines.flow.update

suspend fun selectContent(model: LauncherViewModel, selection: ContentSelection) {
    val tab = when (selection) {
        is ContentSelection.Live -> ContentTab.LIVE
        is ContentSelection.MovieItem -> ContentTab.MOVIE
        is ContentSelection.SeriesItem -> ContentTab.SERIES
    }
    model._uiState.update { it.copy(currentContentTab = tab) }
    if (selection is ContentSelection.SeriesItem) {
        model.loadSeriesInfo(selection.series)
    }

    val tmdb = when (selection) {
        is ContentSelection.Live -> null
        is ContentSelection.MovieItem -> model.tmdbRepository.getMovieDetails(selection.title)
        is ContentSelection.SeriesItem -> model.tmdbRepository.getTvDetails(selection.title)
    }
    // A blank or missing TMDB overview falls back to the series plot, which is null for live and
    // movies. A missing TMDB poster falls back to the selection's own image.
    val plot = if (selection is ContentSelection.SeriesItem) selection.series.plot else null
    model._uiState.update {
        it.copy(
            tmdbOverview = tmdb?.overview?.takeIf { s -> s.isNotBlank() } ?: plot,
            tmdbPosterUrl = tmdb?.posterUrl ?: selection.imageUrl,
            isTmdbLoading = false,
        )
    }
}
