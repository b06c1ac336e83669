/*
 * Callable object forwarding each no-argument invocation to the view model's settings-lock
 * password submission.
 */
package com.belbenix.launcherio2026.ui

internal class MainShellSubmitSettingsLockPassword(
    private val viewModel: LauncherViewModel
) : () -> Unit {
    override fun invoke(): Unit {
        viewModel.submitSettingsLockPassword()
    }
}
