package com.belbenix.launcherio2026.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.util.PlayerLauncher
import com.belbenix.launcherio2026.util.StreamUrlBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    // Estado da UI
    private val _uiState = MutableStateFlow(LauncherUiState())

    // Quando true, o preview de TV ao vivo foi pausado para abrir o player fullscreen.
    private var pausedPreviewForFullscreen: Boolean = false

    /** Abre o canal em fullscreen via PlayerLauncher e marca o preview como pausado. */
    fun playLiveFullscreen(context: Context, stream: LiveStream) {
        // Without a session nothing changes and no player opens.
        val session = _uiState.value.session ?: return
        val urls = buildLiveUrls(session, stream)
        // An empty URL list returns before the flag is set, so a later onReturnedFromFullscreen
        // leaves the state alone.
        if (urls.isEmpty()) return

        val targetId = StreamUrlBuilder.resolveStreamId(stream)
        val currentId = _uiState.value.previewLiveStream?.let { StreamUrlBuilder.resolveStreamId(it) }
        if (targetId != null && currentId != null && targetId != currentId) {
        }

        // The preview switches to this channel and its EPG is cleared before the player opens, so
        // returning shows the launched channel.
        _uiState.update {
            it.copy(
                previewLiveStream = stream,
                previewLiveUrls = urls,
                previewLiveFullscreen = true,
                liveEpgEntries = emptyList(),
                liveEpgLoading = true,
            )
        }
        // A stream with no resolvable id skips the EPG load.
        if (targetId != null) loadLiveEpg(targetId)
        pausedPreviewForFullscreen = true

        PlayerLauncher.play(
            context, urls, stream.name ?: "Canal",
            contentId = StreamUrlBuilder.resolveStreamId(stream),
        )
    }

    /**
     * Chamado ao voltar do player fullscreen.
     * Sai do estado fullscreen do preview de TV ao vivo.
     */
    fun onReturnedFromFullscreen() {
        // Only a return after playLiveFullscreen clears previewLiveFullscreen; repeated calls do
        // nothing.
        if (pausedPreviewForFullscreen) {
            pausedPreviewForFullscreen = false
            _uiState.update { it.copy(previewLiveFullscreen = false) }
        }
    }
}
