/*
 * A () -> Unit callback; each invoke calls executeSearch on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class ExecuteSearch(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.executeSearch() } }
