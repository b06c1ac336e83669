/*
 * A () -> Unit callback; each invoke calls dismissSearchDialog on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class DismissSearchDialog(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.dismissSearchDialog() } }
