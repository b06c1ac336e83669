/*
 * A () -> Unit callback; each invoke calls dismissLogin on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class DismissLogin(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.dismissLogin() } }
