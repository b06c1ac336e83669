/*
 * Hosts the full-screen video player: it reads stream URLs, a title and an optional stream id from
 * the launching intent, then shows VideoPlayerScreen with strings for the saved app language. The
 * screen stays on while the activity runs. A receiver registered in onCreate and unregistered in
 * onDestroy finishes the activity on a remote IPTV reset broadcast, and Back or the screen's close
 * callback also just finish it.
 */
package com.belbenix.launcherio2026.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.theme.LauncherIO2026Theme
import com.belbenix.launcherio2026.util.IptvResetBroadcaster
import com.belbenix.launcherio2026.util.LocaleManager

class PlayerActivity : ComponentActivity() {

    /**
     * Held so onDestroy unregisters the same instance that onCreate registered.
     */
    private var iptvResetReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Closes the player when a remote IPTV reset is broadcast
        val resetReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent?.action == IptvResetBroadcaster.ACTION_IPTV_REMOTE_RESET) {
                    finish()
                }
            }
        }
        iptvResetReceiver = resetReceiver
        val iptvFilter = IntentFilter(IptvResetBroadcaster.ACTION_IPTV_REMOTE_RESET)
        // From Android 13 a runtime receiver must declare whether it is exported; not exported
        // keeps it to broadcasts from within the app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resetReceiver, iptvFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            registerReceiver(resetReceiver, iptvFilter)
        }
        // The list extra wins: blank entries and duplicates are dropped, and if nothing remains
        // the single URL extra is used instead. Example: ["a", "", "a"] becomes ["a"]; an empty
        // list falls back to a non-blank EXTRA_URL, else to an empty list.
        val urls = intent.getStringArrayListExtra(EXTRA_URLS)
            ?.filter { !it.isNullOrBlank() }
            ?.distinct()
            ?.takeIf { it.isNotEmpty() }
            ?: listOfNotNull(
                intent.getStringExtra(EXTRA_URL)?.takeIf { it.isNotBlank() },
            )
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        // Ids of zero or below, including the -1 default for a missing extra, become null.
        val streamId = intent.getIntExtra(EXTRA_STREAM_ID, -1).takeIf { it > 0 }
        // The receiver is already registered at this point, so onDestroy still unregisters it
        // after this early finish.
        if (urls.isEmpty()) {
            finish()
            return
        }
        val strings = AppStrings.forLanguage(LocaleManager.getSavedLanguage(this))
        setContent {
            CompositionLocalProvider(LocalAppStrings provides strings) {
                LauncherIO2026Theme {
                    VideoPlayerScreen(
                        urls = urls,
                        contentTitle = title,
                        contentId = streamId,
                        onClose = { finish() },
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        iptvResetReceiver?.let { unregisterReceiver(it) }
        iptvResetReceiver = null
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        const val EXTRA_URL = "extra_stream_url"
        const val EXTRA_URLS = "extra_stream_urls"
        const val EXTRA_TITLE = "extra_stream_title"
        const val EXTRA_STREAM_ID = "extra_stream_id"
    }
}
