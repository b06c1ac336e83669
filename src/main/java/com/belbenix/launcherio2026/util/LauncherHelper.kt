/*
 * Resolves a HOME intent and compares the resulting package with this app's. When no default home
 * is chosen, the system resolves to its chooser instead, so the answer is false even if this app
 * is a candidate.
 */
package com.belbenix.launcherio2026.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

object LauncherHelper {

    /** True quando o sistema resolve o HOME para este app. */
    fun isDefaultLauncher(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        @Suppress("DEPRECATION")
        val resolve = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return resolve?.activityInfo?.packageName == context.packageName
    }
}
