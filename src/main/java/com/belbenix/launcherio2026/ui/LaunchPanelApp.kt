/*
 * Suspending entry point that hands a panel app to AppLauncher.openPanelApp to open it.
 */
package com.belbenix.launcherio2026.ui

import android.content.Context
import com.belbenix.launcherio2026.data.model.PanelApp
import com.belbenix.launcherio2026.util.AppLauncher

suspend fun launchPanelApp(context: Context, app: PanelApp) {
    AppLauncher.openPanelApp(context, app)
}
