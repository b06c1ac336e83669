/*
 * A () -> Unit callback; each invoke calls refreshPanel on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class RefreshPanel(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.refreshPanel() } }
