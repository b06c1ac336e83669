/*
 * A () -> Unit callback; each invoke calls dismissExitConfirm on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class DismissExitConfirm(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.dismissExitConfirm() } }
