/*
 * Robolectric tests of PlayerActivity, VideoPlayerListener and PlaybackDisposable around the
 * shared progress preferences, where a position is stored under the key "<url>:pos". The first
 * test runs the whole activity against a port nothing listens on, so every URL fails. The other
 * two call the listener and the disposable directly with hand-made state. Together they check URL
 * fallback, error text, the pending seek and which positions are saved.
 */
package com.belbenix.launcherio2026

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.belbenix.launcherio2026.player.PROGRESS_PREFS
import com.belbenix.launcherio2026.player.PlaybackDisposable
import com.belbenix.launcherio2026.player.PlayerActivity
import com.belbenix.launcherio2026.player.VideoPlayerListener
import com.belbenix.launcherio2026.util.IptvResetBroadcaster
import com.belbenix.launcherio2026.util.PlayerLauncher
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerJobTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file the player reads and writes positions in.
     */
    private val prefs = app.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE)

    @Before
    fun setUp() = Host.start()

    /**
     * Flattens the view tree depth-first, root included.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun playerFallsToTheNextUrlResumesSavesAndClosesOnBackAndReset() {
        // Port 0 lets the system pick a free port.
        val port = ServerSocket(0).use { it.localPort } // closed again: connections are refused
        val first = "http://127.0.0.1:$port/movie/demo/demo/11.mp4"
        val second = "http://127.0.0.1:$port/movie/demo/demo/11.mkv"
        // commit writes at once, so the activity finds the 5000 ms position when it starts.
        prefs.edit().putLong("$first:pos", 5_000L).commit()

        PlayerLauncher.play(app, listOf(first, second), "Filme")
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val activity = controller.get()
        Host.idleFor(100)
        val player = views(activity.window.decorView).filterIsInstance<PlayerView>().single().player as ExoPlayer
        fun uri() = player.currentMediaItem?.localConfiguration?.uri.toString()
        assertEquals(first, uri())
        assertFalse(player.playWhenReady) // waits to seek to the saved position
        // After the first URL fails the player moves to the second, and no error text may show at
        // that point while a URL is still being tried.
        Host.idleUntil("the second URL", 60_000) { uri() == second }
        assertFalse("Source error" in Host.texts(activity))
        // Once the second URL also fails, the error text appears.
        Host.idleUntil("the error text", 60_000) { "Source error" in Host.texts(activity) }

        player.seekTo(42_000L)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // The 42000 ms position replaces the seeded 5000 under the first URL's key, although the
        // second URL was the current one.
        assertEquals(42_000L, prefs.getLong("$first:pos", 0L))

        // contentId marks a live channel, and the reset broadcast alone must finish it.
        PlayerLauncher.play(app, listOf(first), "Canal", contentId = 7)
        val live = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertFalse(live.isFinishing)
        IptvResetBroadcaster.send(app)
        Host.idleFor(100)
        assertTrue(live.isFinishing)
    }

    @Test
    fun listenerMovesOnShowsTheLastErrorAndSeeksWhenReady() {
        val exo = ExoPlayer.Builder(app).build()
        val buffering = mutableStateOf(false)
        val error = mutableStateOf<String?>(null)
        val seek = mutableStateOf<Long?>(9_000L)
        val index = mutableIntStateOf(0)
        val listener = VideoPlayerListener(buffering, error, seek, exo, IntArray(1), listOf("a", "b"), index)
        val failure = PlaybackException(null, null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)

        // First failure with a URL left: the index goes from 0 to 1, no error is shown and
        // buffering is set while the next URL loads.
        listener.onPlayerError(failure)
        assertEquals(1, index.intValue)
        assertNull(error.value)
        assertTrue(buffering.value)
        // A second failure with no URL left keeps the index at 1 and shows the error text.
        listener.onPlayerError(failure)
        assertEquals(1, index.intValue)
        assertEquals("Erro ao reproduzir", error.value)

        // Ready clears error and buffering, applies the pending 9000 ms seek once by setting it to
        // null, and starts playback.
        listener.onPlaybackStateChanged(Player.STATE_READY)
        assertNull(error.value)
        assertFalse(buffering.value)
        assertNull(seek.value)
        assertEquals(9_000L, exo.currentPosition)
        assertTrue(exo.playWhenReady)
        exo.release()
    }

    @Test
    fun disposeSavesOnlyAVodPositionAboveZero() {
        // Each call builds a fresh player at the given position and disposes it with the live flag
        // and key.
        fun dispose(live: Boolean, key: String, position: Long) {
            val exo = ExoPlayer.Builder(app).build()
            exo.seekTo(position)
            val listener = VideoPlayerListener(mutableStateOf(false), mutableStateOf(null), mutableStateOf(null), exo, IntArray(1), listOf(key), mutableIntStateOf(0))
            PlaybackDisposable(exo, listener, live, prefs, key).dispose()
        }
        prefs.edit().putLong("vod:pos", 30_000L).commit()
        // Position 0 does not overwrite the seeded 30000, and a live stream at 5000 ms saves
        // nothing; idling first lets any posted write finish.
        dispose(live = false, key = "vod", position = 0L)
        dispose(live = true, key = "live:7", position = 5_000L)
        Host.idleFor(10)
        assertEquals(30_000L, prefs.getLong("vod:pos", -1L))
        assertFalse(prefs.contains("live:7:pos"))
    }
}
