/*
 * Starts MainActivity as a home-category activity after boot, but only when
 * LauncherHelper.isDefaultLauncher reports true. Any other broadcast action returns without doing
 * anything.
 */
package com.belbenix.launcherio2026.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belbenix.launcherio2026.MainActivity
import com.belbenix.launcherio2026.util.LauncherHelper

/**
 * Reinicia o launcher após a boot quando ele é o default home.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return
        if (!LauncherHelper.isDefaultLauncher(context)) return

        // NEW_TASK is required because the start comes from a receiver context, which has no
        // activity task to join.
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            addCategory(Intent.CATEGORY_HOME)
        }
        context.startActivity(launchIntent)
    }
}
