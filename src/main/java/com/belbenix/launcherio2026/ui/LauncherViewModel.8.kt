package com.belbenix.launcherio2026.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.data.model.Series
import com.belbenix.launcherio2026.data.model.SeriesEpisode
import com.belbenix.launcherio2026.data.repository.XtreamRepository
import com.belbenix.launcherio2026.data.session.XtreamSession
import com.belbenix.launcherio2026.ui.model.ContentSelection
import com.belbenix.launcherio2026.util.PlayerLauncher
import com.belbenix.launcherio2026.util.StreamUrlBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    private val xtreamRepository = XtreamRepository()
    private val _uiState = MutableStateFlow(LauncherUiState())

    private suspend fun loadSeriesInfo(series: Series) {
        val seriesId = series.seriesId ?: return
        // Loading is flagged only while the same series is still selected; a selection made before
        // this point is left untouched.
        _uiState.update { state ->
            val current = state.selectedContent as? ContentSelection.SeriesItem ?: return@update state
            if (current.series?.seriesId != seriesId) return@update state
            state.copy(
                selectedContent = current.copy(isLoadingInfo = true),
            )
        }
        try {
            val info = xtreamRepository.getSeriesInfo(seriesId)
            // Season keys arrive as strings; unparsable or non-positive ones are dropped.
            val episodes = info.episodes
                ?.mapKeys { (key, _) -> key.toIntOrNull() ?: 0 }
                ?.filterKeys { it > 0 }
                ?.toSortedMap()
                ?: emptyMap()
            // Keys are sorted and positive, so for seasons {2, 1} this is 1; with no seasons it is
            // null.
            val firstSeason = episodes.keys.minOrNull()
            // The selection may have changed while getSeriesInfo was suspended, so the series id
            // is checked again before results are written; a stale response is dropped.
            _uiState.update { state ->
                val current = state.selectedContent as? ContentSelection.SeriesItem ?: return@update state
                if (current.series?.seriesId != seriesId) return@update state
                state.copy(
                    selectedContent = current.copy(
                        episodesBySeason = episodes,
                        selectedSeason = firstSeason,
                        isLoadingInfo = false,
                    ),
                    tmdbOverview = state.tmdbOverview ?: info.info?.plot,
                )
            }
        } catch (_: Exception) {
            // On failure only the loading flag is cleared; episodes and season keep their previous
            // values.
            _uiState.update { state ->
                val current = state.selectedContent as? ContentSelection.SeriesItem ?: return@update state
                if (current.series?.seriesId != seriesId) return@update state
                state.copy(
                    selectedContent = current.copy(isLoadingInfo = false),
                )
            }
        }
    }

    fun playSelectedContent(context: Context) {
        val session = _uiState.value.session ?: return
        val selected = _uiState.value.selectedContent ?: return
        val baseUrl = session.streamBaseUrl

        when (selected) {
            is ContentSelection.Live -> {
                val urls = buildLiveUrls(session, selected.stream)
                // Playback is skipped when no live URL could be built.
                if (urls.isEmpty()) return
                PlayerLauncher.play(context, urls, title = selected.title)
            }

            is ContentSelection.MovieItem -> {
                val streamId = selected.movie.streamId ?: return
                val urls = StreamUrlBuilder.movieUrls(
                    baseUrl,
                    session.username,
                    session.password,
                    streamId,
                    selected.movie.containerExtension,
                    selected.movie.directSource,
                )
                PlayerLauncher.play(context, urls, title = selected.title)
            }

            is ContentSelection.SeriesItem -> {
                // Playback starts from the first episode of the selected season; an empty season
                // plays nothing.
                val episode = selected.episodesForSelectedSeason.firstOrNull() ?: return
                playEpisode(context, episode, selected.title)
            }
        }
    }

    fun playEpisode(context: Context, episode: SeriesEpisode, title: String) {
        val session = _uiState.value.session ?: return
        val episodeId = episode.id ?: return
        val urls = StreamUrlBuilder.seriesEpisodeUrls(
            session.streamBaseUrl,
            session.username,
            session.password,
            episodeId,
            episode.containerExtension,
            direct = episode.custom_sid?.takeIf { it.startsWith("http") },
        )
        // The episode's own title is preferred, with the series title as fallback.
        PlayerLauncher.play(context, urls, episode.title ?: title)
    }

    fun playLiveDirect(context: Context, stream: LiveStream) {
        playLiveFullscreen(context, stream)
    }

    fun onLiveChannelClick(context: Context, stream: LiveStream) {
        val current = _uiState.value.previewLiveStream
        // Two streams count as the same channel only when both resolve to the same non-null id; a
        // null id always falls through to a fresh preview.
        val sameChannel = current != null &&
            StreamUrlBuilder.resolveStreamId(current) != null &&
            StreamUrlBuilder.resolveStreamId(current) == StreamUrlBuilder.resolveStreamId(stream)
        // A second click on the previewed channel opens fullscreen only if preview URLs were
        // built; otherwise the preview is rebuilt.
        if (sameChannel && _uiState.value.previewStreamUrls.isNotEmpty()) {
            playLiveFullscreen(context, stream)
        } else {
            selectLivePreview(stream)
        }
    }

    private fun buildLiveUrls(session: XtreamSession, stream: LiveStream): List<String> =
        StreamUrlBuilder.liveUrls(
            session.streamBaseUrl,
            session.username,
            session.password,
            stream,
            session.allowedOutputFormats,
        )

    private fun selectLivePreview(stream: LiveStream) {
        val session = _uiState.value.session ?: return
        val streamId = StreamUrlBuilder.resolveStreamId(stream) ?: return
        val urls = buildLiveUrls(session, stream)
        // Old EPG entries are cleared and loading is set before the fetch, so the previous
        // channel's guide is never shown for the new one.
        _uiState.update {
            it.copy(
                previewLiveStream = stream,
                previewStreamUrls = urls,
                previewHasError = false,
                previewEpg = emptyList(),
                previewEpgLoading = true,
            )
        }
        loadLiveEpg(streamId)
    }

    private fun loadLiveEpg(streamId: Int) {
        viewModelScope.launch {
            try {
                val epg = xtreamRepository.getShortEpg(streamId)
                // The guard compares the raw streamId, not resolveStreamId, so a preview whose id
                // was resolved some other way never receives its EPG and stays loading.
                if (_uiState.value.previewLiveStream?.streamId == streamId) {
                    _uiState.update {
                        it.copy(previewEpg = epg, previewEpgLoading = false)
                    }
                }
            } catch (_: Exception) {
                if (_uiState.value.previewLiveStream?.streamId == streamId) {
                    _uiState.update {
                        it.copy(previewEpgLoading = false)
                    }
                }
            }
        }
    }

}
