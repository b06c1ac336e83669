package com.belbenix.launcherio2026.ui

/**
 * Callback that asks the view model to reload the installed apps.
 */
internal class LoadInstalledApps(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.loadInstalledApps() } }
