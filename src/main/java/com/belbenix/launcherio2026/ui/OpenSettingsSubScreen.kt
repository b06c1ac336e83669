/*
 * A (SettingsSubScreen) -> Unit callback that keeps no state of its own. Each invoke passes the
 * given sub-screen unchanged to openSettingsSubScreen on the held view model.
 */
package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.ui.localization.SettingsSubScreen

internal class OpenSettingsSubScreen(private val receiver: LauncherViewModel) : Function1<SettingsSubScreen, Unit> { override fun invoke(subScreen: SettingsSubScreen) { receiver.openSettingsSubScreen(subScreen) } }
