/*
 * Callable object passing each entered password string straight to the view model's settings-lock
 * input update.
 */
package com.belbenix.launcherio2026.ui

internal class MainShellUpdateSettingsLockInput(
    private val viewModel: LauncherViewModel
) : (String) -> Unit {
    override fun invoke(password: String): Unit {
        viewModel.updateSettingsLockInput(password)
    }
}
