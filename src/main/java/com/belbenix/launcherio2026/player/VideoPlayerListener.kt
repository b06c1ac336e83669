/*
 * Turns player events into Compose state: buffering and error flags, a deferred seek applied once
 * playback is ready, and a step to the next URL in the fallback list after each error. The URL
 * index lives in a one-element array shared with the caller, and urlIndexState mirrors it so
 * observers recompose.
 */
package com.belbenix.launcherio2026.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class VideoPlayerListener(
    private val isBuffering: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val pendingSeekMs: MutableState<Long?>,
    private val exoPlayer: ExoPlayer,
    private val urlIndex: IntArray,
    private val urls: List<String>,
    private val urlIndexState: MutableIntState,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        isBuffering.value = playbackState == Player.STATE_BUFFERING
        if (playbackState == Player.STATE_READY) errorMessage.value = null
        if (playbackState == Player.STATE_READY) {
            // Apply a seek that was requested before the player was ready
            pendingSeekMs.value?.let { seek ->
                if (seek > 0L) exoPlayer.seekTo(seek)
                // Cleared even when the stored seek is zero, so a pending value acts only once.
                pendingSeekMs.value = null
                exoPlayer.playWhenReady = true
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Switch to the next fallback URL, or show the error once all have failed
        if (urlIndex[0] + 1 < urls.size) {
            // This listener does not load the new URL itself; it only advances the index and its
            // state.
            urlIndex[0] += 1
            urlIndexState.intValue = urlIndex[0]
            errorMessage.value = null
            isBuffering.value = true
        } else {
            errorMessage.value = error.localizedMessage ?: "Erro ao reproduzir"
        }
    }
}
