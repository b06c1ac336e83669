package com.belbenix.launcherio2026.util

import android.content.Context
import android.content.Intent
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.core.graphics.drawable.toBitmap
import com.belbenix.launcherio2026.data.model.InstalledAppInfo

object InstalledAppsProvider {

    /**
     * Apps com atividade de launcher (TV primeiro, depois LAUNCHER), um por pacote, sem este app,
     * em ordem de nome.
     */
    fun getInstalledApps(context: Context): List<InstalledAppInfo> {
        val pm = context.packageManager
        // linkedMapOf keeps the first entry for each package, so a TV launcher label wins over a
        // LAUNCHER one.
        val apps = linkedMapOf<String, InstalledAppInfo>()
        // Leanback is queried first, which is why TV activities take precedence.
        for (category in listOf(Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER)) {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(category)
            @Suppress("DEPRECATION")
            for (resolve in pm.queryIntentActivities(intent, 0)) {
                val packageName = resolve.activityInfo.packageName
                // Skips this launcher itself and any package already added.
                if (packageName == context.packageName || packageName in apps) continue
                apps[packageName] = InstalledAppInfo(packageName, resolve.loadLabel(pm).toString())
            }
        }
        // Sorting by the lowercased label keeps "apple" and "Banana" in alphabetical order,
        // whatever their case.
        return apps.values.sortedBy { it.label.lowercase() }
    }

    /** Banner de TV do app, senão o ícone; null quando não há como carregar. */
    fun getBannerPainter(context: Context, packageName: String): Painter? =
        try {
            val pm = context.packageManager
            // getApplicationIcon throws NameNotFoundException for an unknown package. The catch
            // turns that into null.
            val drawable = pm.getApplicationBanner(packageName) ?: pm.getApplicationIcon(packageName)
            // toBitmap renders the drawable at its intrinsic size.
            BitmapPainter(drawable.toBitmap().asImageBitmap())
        } catch (_: Exception) {
            null
        }
}
