/*
 * A () -> Unit callback; each invoke calls openSearchDialog on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class OpenSearchDialog(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.openSearchDialog() } }
