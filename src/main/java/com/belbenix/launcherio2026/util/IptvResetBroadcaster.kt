package com.belbenix.launcherio2026.util

import android.content.Context
import android.content.Intent

object IptvResetBroadcaster {

    const val ACTION_IPTV_REMOTE_RESET = "com.belbenix.launcherio2026.IPTV_REMOTE_RESET"

    /** Avisa o player deste app (só este app) que o IPTV foi resetado. */
    fun send(context: Context) {
        // setPackage limits delivery to receivers inside this app.
        context.sendBroadcast(Intent(ACTION_IPTV_REMOTE_RESET).setPackage(context.packageName))
    }
}
