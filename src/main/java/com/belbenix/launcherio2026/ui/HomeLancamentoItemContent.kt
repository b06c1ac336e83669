/*
 * Renders the launch item at a given index of a TV lazy list as a media card, and reports that
 * same item to the view model when the card is clicked.
 */
package com.belbenix.launcherio2026.ui

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

import com.belbenix.launcherio2026.ui.components.MediaCard
import com.belbenix.launcherio2026.ui.model.HomeLancamentoItem

@Composable
fun TvLazyListItemScope.HomeLancamentoItemContent(
    index: Int,
    items: List<HomeLancamentoItem>,
    state: LauncherUiState,
    viewModel: LauncherViewModel,
    context: Context
) {
    // The index must lie within the bounds of items, or this lookup throws.
    val lanc = items[index]
    MediaCard(
        title = lanc.title,
        imageUrl = lanc.imageUrl ?: "",
        year = lanc.year,
        onClick = { viewModel.onLancamentoClick(context, lanc) }
    )
}
