/*
 * Renders the home tab of a TV launcher from one LauncherUiState snapshot and sends user actions
 * back to LauncherViewModel. While the panel is loading it shows only a centred message. Otherwise
 * it stacks four sections in one vertically scrolling column: the featured carousel, the streaming
 * cards, releases and favourite apps. Each section has its own BringIntoViewRequester. On a focus
 * change, the section passes the shared coroutine scope, its requester and the focus state to a
 * per-section helper, so moving focus into a section can scroll it into view. Release and app
 * cells are drawn by item composables that receive the cell's index and the whole list.
 */
package com.belbenix.launcherio2026.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.items
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.belbenix.launcherio2026.R
import com.belbenix.launcherio2026.ui.components.HomeFeaturedCarousel
import com.belbenix.launcherio2026.ui.components.MediaCard
import com.belbenix.launcherio2026.ui.components.StreamingCategoryCard
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings

// Home tab: a loading panel, the featured carousel, streaming cards, releases and favourite apps.
@Composable
fun HomeTabContent(
    state: LauncherUiState,
    viewModel: LauncherViewModel,
    context: Context
) {
    val strings = LocalAppStrings.current
    // The return comes before the remember calls, so the scroll state and requesters exist only
    // while the full layout is shown. Each time loading finishes, the column starts again at
    // scroll position zero.
    if (state.isPanelLoading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(strings.panelLoading, color = Color.White)
        }
        return
    }
    val scroll = rememberScrollState()
    // Each requester is attached to exactly one section container and passed only to that
    // section's helper, so a section can bring only itself into view.
    val featuredRequester = remember { BringIntoViewRequester() }
    val categoriesRequester = remember { BringIntoViewRequester() }
    val lancamentosRequester = remember { BringIntoViewRequester() }
    val appsRequester = remember { BringIntoViewRequester() }
    // Any coroutine the helpers launch on this scope is cancelled when HomeTabContent leaves the
    // composition.
    val homeScope = rememberCoroutineScope()
    // The padding comes after verticalScroll, so it is part of the scrolled content; the 48dp at
    // the bottom leaves room below the last row when it is scrolled into view.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scroll)
            .padding(top = 8.dp, bottom = 48.dp),
        verticalArrangement = Arrangement.spacedBy(28.dp)
    ) {
        // onFocusChanged on this wrapper also reports focus held by the carousel's children. The
        // helper decides from fs whether to request scrolling.
        Box(
            modifier = Modifier
                .bringIntoViewRequester(featuredRequester)
                .onFocusChanged { fs ->
                    homeTabFeaturedBringIntoView(homeScope, featuredRequester, fs)
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The selected index lives in the view model's state rather than in the carousel, and
            // onIndexChange writes it back through setFeaturedIndex.
            HomeFeaturedCarousel(
                items = state.featuredItems,
                selectedIndex = state.featuredIndex,
                onIndexChange = viewModel::setFeaturedIndex,
                isLoading = state.isTmdbHomeLoading
            )
        }

        Box(
            modifier = Modifier
                .bringIntoViewRequester(categoriesRequester)
                .onFocusChanged { fs ->
                    homeTabCategoriesBringIntoView(homeScope, categoriesRequester, fs)
                },
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Every card opens the "series" category with a list of name variants for the
                // service; Prime Video, for example, passes four spellings.
                StreamingCategoryCard(
                    R.drawable.globoplay, "Globoplay",
                    onClick = {
                        viewModel.navigateWithCategory(
                            "series",
                            listOf("globoplay", "globo play", "globo")
                        )
                    }
                )
                StreamingCategoryCard(
                    R.drawable.netflix, "Netflix",
                    onClick = {
                        viewModel.navigateWithCategory("series", listOf("netflix"))
                    }
                )
                StreamingCategoryCard(
                    R.drawable.primevideo, "Prime Video",
                    onClick = {
                        viewModel.navigateWithCategory(
                            "series",
                            listOf("amazon", "prime video", "primevideo", "prime")
                        )
                    }
                )
                StreamingCategoryCard(
                    R.drawable.star, "Star+",
                    onClick = {
                        viewModel.navigateWithCategory("series", listOf("star+", "starplus", "star plus"))
                    }
                )
            }
        }

        val lancamentos = state.lancamentos
        Column(
            modifier = Modifier
                .bringIntoViewRequester(lancamentosRequester)
                .onFocusChanged { fs ->
                    homeTabLancamentosBringIntoView(homeScope, lancamentosRequester, fs)
                },
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                strings.homeReleases,
                style = MaterialTheme.typography.titleLarge,
                color = Color.White
            )
            // Example: with session null, isTmdbHomeLoading true and an empty list, this is true
            // and placeholders appear. With a session present and isLancamentosLoading false, it
            // is false and an empty list shows the unavailable text instead.
            val tmdbReleasesLoading =
                state.isLancamentosLoading ||
                    (
                        state.session == null &&
                            state.isTmdbHomeLoading &&
                            lancamentos.isEmpty()
                    )
            // Three outcomes: placeholders while loading with nothing yet, a message when loading
            // is over and the list is still empty, otherwise the real row.
            if (lancamentos.isEmpty() && tmdbReleasesLoading) {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Six fixed placeholder cards with an empty image URL and a click that does
                    // nothing, laid out in a plain Row rather than a lazy one.
                    repeat(6) {
                        MediaCard(
                            title = strings.homeLoading,
                            imageUrl = "",
                            onClick = {}
                        )
                    }
                }
            } else if (lancamentos.isEmpty()) {
                Text(
                    strings.homeReleasesUnavailable,
                    color = Color.Gray
                )
            } else {
                TvLazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Item keys must be unique within the row. The index passed on is found with
                    // indexOf, a scan of the list that gives the position of the first equal
                    // element.
                    items(
                        items = lancamentos,
                        key = { it.key }
                    ) { item ->
                        HomeLancamentoItemContent(lancamentos.indexOf(item), lancamentos, state, viewModel, context)
                    }
                }
            }
        }

        // The apps section is built like the releases section but has no loading state: an empty
        // list always shows the configuration prompt.
        val apps = state.panelApps

        Column(
            modifier = Modifier
                .bringIntoViewRequester(appsRequester)
                .onFocusChanged { fs ->
                    homeTabAppsBringIntoView(homeScope, appsRequester, fs)
                },
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                strings.homeFavoriteApps,
                style = MaterialTheme.typography.titleLarge,
                color = Color.White
            )
            if (apps.isEmpty()) {
                Text(
                    strings.homeConfigureApps,
                    color = Color.Gray
                )
            } else {
                // The 4dp horizontal content padding keeps the first and last app cells away from
                // the row's edges.
                TvLazyRow(
                    contentPadding = PaddingValues(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Apps are keyed by id, and as with releases, each cell's index comes from
                    // indexOf on the full list.
                    items(
                        items = apps,
                        key = { it.id }
                    ) { app ->
                        HomeTabItemContent(apps.indexOf(app), apps, viewModel, context)
                    }
                }
            }
        }
    }
}
