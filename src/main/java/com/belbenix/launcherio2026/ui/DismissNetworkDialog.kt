/*
 * A () -> Unit callback; each invoke calls dismissNetworkDialog on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class DismissNetworkDialog(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.dismissNetworkDialog() } }
