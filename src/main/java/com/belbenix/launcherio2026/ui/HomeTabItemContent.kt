package com.belbenix.launcherio2026.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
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
    // A null name falls back to the literal label so the card never gets a null title.
    val name = app.name ?: "App"
    val iconUrl = app.iconUrl
    val width: Dp = 118.dp
    val height: Dp = 66.dp
    val padding: Dp = 8.dp
    // The click action is rebuilt when app, viewModel or context changes. A new action captures
    // the current viewModel, context and app so a tap never uses stale ones.
    val onClick = remember(app, viewModel, context) { HomeAppClick(viewModel, context, app) }
    AppCard(
        name = name,
        iconUrl = iconUrl,
        onClick = onClick,
        cardWidth = width,
        cardHeight = height,
        cornerRadius = padding,
        showLabel = false
    )
}
