package com.belbenix.launcherio2026.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import com.belbenix.launcherio2026.data.model.PanelApp
import com.belbenix.launcherio2026.ui.components.AppCard

/**
 * Renders one home-row card per index; items must hold an entry at every index the lazy list
 * passes, or items[index] throws.
 */
@Composable
fun TvLazyListItemScope.HomeTabItemContent(
    index: Int,
    items: List<PanelApp>,
    viewModel: LauncherViewModel,
    context: Context
) {
    val app = items[index]
    // The click action is rebuilt when app, viewModel or context changes. A new action captures
    // the current viewModel, context and app so a tap never uses stale ones.
    val onClick = remember(app, viewModel, context) { HomeAppClick(viewModel, context, app) }
    AppCard(
        // A null name falls back to the literal label so the card never gets a null title.
        name = app.name ?: "App",
        iconUrl = app.iconUrl,
        onClick = onClick,
        cardWidth = 118.dp,
        cardHeight = 66.dp,
        cornerRadius = 8.dp,
        showLabel = false
    )
}
