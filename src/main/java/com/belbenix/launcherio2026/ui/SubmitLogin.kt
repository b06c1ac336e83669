/*
 * A () -> Unit callback; each invoke calls submitLogin on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class SubmitLogin(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.submitLogin() } }
