/*
 * A () -> Unit callback; each invoke calls openNetworkDialog on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class OpenNetworkDialog(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.openNetworkDialog() } }
