/*
 * Tears down a player when a Compose effect is disposed: it detaches the listener, saves the
 * position of non-live content under a per-content key, then releases the player.
 */
package com.belbenix.launcherio2026.player

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PlaybackDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: VideoPlayerListener,
    private val isLive: Boolean,
    private val progressPrefs: SharedPreferences,
    private val contentKey: String,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        // Remember the playback position for non-live content
        if (!isLive) {
            val pos = exoPlayer.currentPosition
            // A zero position is not written, so any value saved earlier stays.
            if (pos > 0L) {
                progressPrefs.edit().putLong("$contentKey:pos", pos).apply()
            }
        }
        exoPlayer.release()
    }
}
