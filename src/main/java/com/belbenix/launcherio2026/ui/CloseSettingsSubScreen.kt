/*
 * A () -> Unit callback; each invoke calls closeSettingsSubScreen on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class CloseSettingsSubScreen(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.closeSettingsSubScreen() } }
