/*
 * A () -> Unit callback; each invoke calls closeContentDetail on the held view model.
 */
package com.belbenix.launcherio2026.ui

internal class CloseContentDetail(private val receiver: LauncherViewModel) : Function0<Unit> { override fun invoke() { receiver.closeContentDetail() } }
