/*
 * A () -> Unit callback; each invoke calls refreshSubscription on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class RefreshSubscription(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.refreshSubscription() } }
