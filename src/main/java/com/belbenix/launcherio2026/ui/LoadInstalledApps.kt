/*
 * Fetches installed apps through the view model's application context. It also wraps the view
 * model's loadInstalledApps as a no-argument function returning Unit.
 */
package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.data.model.InstalledAppInfo
import com.belbenix.launcherio2026.util.InstalledAppsProvider

fun loadInstalledApps(model: LauncherViewModel): List<InstalledAppInfo> {
    return InstalledAppsProvider.getInstalledApps(model.getApplication())
}

internal class LoadInstalledApps(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.loadInstalledApps() } }
