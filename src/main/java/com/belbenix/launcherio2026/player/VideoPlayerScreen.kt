/*
 * Compose screen that plays a list of alternative URLs in one ExoPlayer. It shows a spinner while
 * buffering, an error text when playback fails, and the title in the top-left corner. The state
 * holders created here (buffering flag, error text, pending seek and the URL index) are handed to
 * VideoPlayerListener, and changing urlIndexState reloads the player with the URL at that index.
 */
package com.belbenix.launcherio2026.player

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.ui.theme.accentBlue

/**
 * Plays urls[index] in an ExoPlayer, moving to the next URL when one fails (VideoPlayerListener).
 * Live content is the one with a contentId; VOD resumes from and saves "<content key>:pos".
 */
@Composable
fun VideoPlayerScreen(
    urls: List<String>,
    contentTitle: String,
    contentId: Int?,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    val isLive = contentId != null
    // Live progress is keyed by channel id, for example "live:42", and VOD uses its first URL as
    // the key, so urls must not be empty, because first() throws.
    val contentKey = contentId?.let { "live:$it" } ?: urls.first()
    val progressPrefs = remember { context.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE) }
    val isBuffering = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val pendingSeekMs = remember {
        // A stored 0 counts as no position: pendingSeekMs stays null and the player below starts
        // with playWhenReady true.
        mutableStateOf(if (isLive) null else progressPrefs.getLong("$contentKey:pos", 0L).takeIf { it > 0L })
    }
    // The index is held twice. The array is a mutable box passed to VideoPlayerListener, and
    // urlIndexState is the Compose state that restarts the LaunchedEffect below.
    val urlIndex = remember { IntArray(1) }
    val urlIndexState = remember { mutableIntStateOf(0) }
    val exoPlayer = remember {
        // With a saved position, playback starts once the listener has sought to it.
        ExoPlayer.Builder(context).build().apply { playWhenReady = pendingSeekMs.value == null }
    }

    // Keyed on the index, so each change loads urls[index] and prepares the player again.
    LaunchedEffect(urlIndexState.intValue) {
        exoPlayer.setMediaItem(MediaItem.fromUri(urls[urlIndexState.intValue]))
        exoPlayer.prepare()
    }
    DisposableEffect(exoPlayer) {
        val listener = VideoPlayerListener(
            isBuffering, errorMessage, pendingSeekMs, exoPlayer, urlIndex, urls, urlIndexState
        )
        exoPlayer.addListener(listener)
        // The object returned here is what Compose runs on dispose; it is handed the player, the
        // listener, the live flag, the preferences and the content key.
        PlaybackDisposable(exoPlayer, listener, isLive, progressPrefs, contentKey)
    }
    BackHandler(onBack = onClose)

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { PlayerView(it).apply { player = exoPlayer } },
            modifier = Modifier.fillMaxSize()
        )
        // An error replaces the buffering spinner, so at most one of the two overlays is drawn.
        val error = errorMessage.value
        if (error != null) {
            Text(error, color = Color(0xFFEF5350), modifier = Modifier.align(Alignment.Center))
        } else if (isBuffering.value) {
            CircularProgressIndicator(color = accentBlue, modifier = Modifier.align(Alignment.Center))
        }
        if (contentTitle.isNotBlank()) {
            Text(
                contentTitle,
                color = Color.White,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.align(Alignment.TopStart).padding(24.dp)
            )
        }
    }
}

/**
 * Name of the private SharedPreferences file that resume positions are read from.
 */
const val PROGRESS_PREFS = "player_progress"
