/*
 * Binds a view model, context and app into a no-argument callback that can serve as a click
 * handler.
 */
package com.belbenix.launcherio2026.ui

import android.content.Context

import com.belbenix.launcherio2026.data.model.PanelApp

class HomeAppClick(
    private val viewModel: LauncherViewModel,
    private val context: Context,
    private val app: PanelApp
) : () -> Unit {
    override fun invoke() {
        viewModel.onAppClick(context, app)
    }
}
