package com.belbenix.launcherio2026.util

import android.content.Context
import android.content.Intent
import com.belbenix.launcherio2026.player.PlayerActivity

object PlayerLauncher {

    /** Abre o player com as URLs candidatas; contentId só é passado para canais ao vivo. */
    fun play(context: Context, urls: List<String>, title: String, contentId: Int? = null) {
        val intent = Intent(context, PlayerActivity::class.java).apply {
            // Copied into an ArrayList because putStringArrayListExtra accepts only that type.
            putStringArrayListExtra(PlayerActivity.EXTRA_URLS, ArrayList(urls))
            putExtra(PlayerActivity.EXTRA_TITLE, title)
            if (contentId != null) putExtra(PlayerActivity.EXTRA_STREAM_ID, contentId)
            // Needed because the context may be the application rather than an activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
