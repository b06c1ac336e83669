/*
 * Callable object forwarding each no-argument invocation to the view model's settings-lock dialog
 * dismissal.
 */
package com.belbenix.launcherio2026.ui

internal class MainShellDismissSettingsLockDialog(
    private val viewModel: LauncherViewModel
) : () -> Unit {
    override fun invoke(): Unit {
        viewModel.dismissSettingsLockDialog()
    }
}
