/*
 * A () -> Unit callback; each invoke calls logout on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class Logout(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.logout() } }
