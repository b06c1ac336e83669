/*
 * Builds the launcher's root screen from one view model state flow and picks one of three
 * outcomes: a launcher block screen, a subscription renewal screen, or the normal layout. The
 * normal layout stacks a wallpaper, a row holding the side bar, top bar and route content, and the
 * modal dialogs above it. Each recomposition reads the latest state snapshot, and the UI callbacks
 * send actions back to the view model, which updates that state. A lifecycle observer asks for
 * quiet panel and subscription refreshes on every resume. The four small functions at the end
 * start bring-into-view scrolls for home tab sections when focus arrives.
 */
package com.belbenix.launcherio2026.ui

import android.app.Application
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.belbenix.launcherio2026.ui.components.ContentBrowser
import com.belbenix.launcherio2026.ui.components.ContentDetailScreen
import com.belbenix.launcherio2026.ui.components.ExitConfirmDialog
import com.belbenix.launcherio2026.ui.components.InstalledAppsScreen
import com.belbenix.launcherio2026.ui.components.LauncherBlockedScreen
import com.belbenix.launcherio2026.ui.components.LiveTvScreen
import com.belbenix.launcherio2026.ui.components.LoginDialog
import com.belbenix.launcherio2026.ui.components.NetworkStatusDialog
import com.belbenix.launcherio2026.ui.components.SearchDialog
import com.belbenix.launcherio2026.ui.components.SettingsLockDialog
import com.belbenix.launcherio2026.ui.components.SettingsPanel
import com.belbenix.launcherio2026.ui.components.SideBar
import com.belbenix.launcherio2026.ui.components.SubscriptionRenewalScreen
import com.belbenix.launcherio2026.ui.components.TopBar
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.model.ContentSelection
import com.belbenix.launcherio2026.ui.theme.backgroundDark
import com.belbenix.launcherio2026.util.SystemSettingsLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file holds the top-level shell composable of the launcher. It covers the
// view model wiring, the lifecycle observer, the blocking and renewal gates, the
// main layout with side bar, top bar and route content, and the modal dialogs.
@Composable
fun MainShell() {
    // The context is needed to build the view model factory. It is also passed into the view model
    // calls that act on the device, such as opening settings, playing content or launching apps.
    val context = LocalContext.current
    // AndroidViewModelFactory needs the Application, so the application context is cast to it.
    // viewModel() keeps the instance in the nearest ViewModelStoreOwner, so recompositions reuse
    // one view model instead of creating a new one each time.
    val viewModel: LauncherViewModel = viewModel(
        factory = ViewModelProvider.AndroidViewModelFactory.getInstance(context.applicationContext as Application),
    )
    // Each new emission of uiState causes recomposition. The delegate means every read of state
    // below sees the current snapshot.
    val state by viewModel.uiState.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the lifecycle owner. If the owner changes, the old observer is
    // disposed and a new one is registered on the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        // The calls run in this order on every ON_RESUME. The registry replays events up to the
        // current state when an observer is added, so they also run once when the shell first
        // reaches RESUMED.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.onReturnedFromFullscreen()
                viewModel.refreshPanelSilently()
                viewModel.validateSubscriptionSilently()
            }
        }
        // Observers hold no lifecycle state of their own. Registering here inside the effect ties
        // the subscription to this composition.
        lifecycleOwner.lifecycle.addObserver(observer)

        // Removing the observer on dispose stops a composition that has left the screen from still
        // calling into the view model on later resumes.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    val wallpaperUrl = state.branding?.wallpaperUrl
    // When branding is null or has no app name, a fixed default label is used. The block screen,
    // renewal screen, side bar and exit dialog therefore always receive a non-null name.
    val appName = state.branding?.appName ?: "NEXUS TV"

    // Only movie and series selections open the detail page. For example, a MovieItem selection
    // hides the wallpaper, side bar and top bar and removes the 32 dp horizontal padding. A null
    // selection keeps the normal route layout.
    val showDetailPage = state.selectedContent is ContentSelection.MovieItem ||
        state.selectedContent is ContentSelection.SeriesItem

    // The handler is always enabled, so the system back key never falls through to default
    // activity handling here. The view model alone decides what back does for the current state.
    BackHandler {
        viewModel.handleBackPress()
    }

    // While any dialog flag is true, the main row is left out of composition entirely. Its
    // focusable items do not exist behind the dialog, and their remembered state is rebuilt when
    // the last dialog closes.
    val modalOpen = state.showExitConfirm ||
        state.showLoginDialog ||
        state.showSettingsLockDialog ||
        state.showSearchDialog ||
        state.showNetworkDialog

    // The string table is looked up on each recomposition from appLanguage. A language change in
    // settings therefore relabels the whole shell on the next state emission. It is both provided
    // through LocalAppStrings and passed explicitly to the components that take it.
    val strings = AppStrings.forLanguage(state.appLanguage)

    // remember has no keys here, so both network values are read once while the shell stays in
    // composition. For example, switching from Wi-Fi to Ethernet while the shell is shown keeps
    // the old label in the top bar and the network dialog.
    val networkSummary = remember {
        SystemSettingsLauncher.networkStatusSummary(context)
    }
    val networkTransport = remember {
        SystemSettingsLauncher.networkTransportLabel(context)
    }

    CompositionLocalProvider(LocalAppStrings provides strings) {
        // The launcher block check comes before the subscription check. Both are skipped while
        // isPanelLoading is true, so during a panel load the normal layout is shown even if a
        // block flag is set. The renewal screen also needs a non-null session. With
        // subscriptionBlocked true but no session, the normal layout appears.
        if (state.launcherBlocked && !state.isPanelLoading) {
            LauncherBlockedScreen(
                strings = strings,
                message = state.blockMessage,
                appName = appName,
                logoUrl = state.branding?.logoUrl,
                onRetry = viewModel::refreshPanel,
                modifier = Modifier.fillMaxSize(),
            )
        } else if (state.subscriptionBlocked && state.session != null && !state.isPanelLoading) {
            // isChecking lets the renewal screen reflect a check in progress started by
            // refreshSubscription without leaving this branch.
            SubscriptionRenewalScreen(
                strings = strings,
                appName = appName,
                contact = state.renewalContact,
                onCheckAgain = viewModel::refreshSubscription,
                modifier = Modifier.fillMaxSize(),
                isChecking = state.isSubscriptionChecking,
            )
        } else {
            // Box draws its children in declaration order, so the wallpaper sits at the bottom and
            // the dialogs declared last sit on top. The dialogs also carry explicit zIndex values.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundDark),
                contentAlignment = Alignment.TopStart,
            ) {
                // The wallpaper is drawn only for a non-blank URL and never behind the detail
                // page. The gradient over it goes from 70% to 93% of the background color, top to
                // bottom, so the image gets darker toward the bottom edge.
                if (!wallpaperUrl.isNullOrBlank() && !showDetailPage) {
                    AsyncImage(
                        model = wallpaperUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    colors = listOf(
                                        backgroundDark.copy(alpha = 0.70f),
                                        backgroundDark.copy(alpha = 0.93f),
                                    ),
                                ),
                            ),
                    )
                }

                if (!modalOpen) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        if (!showDetailPage) {
                            // The settings lock applies only when panel security exists and
                            // explicitly enables it, and the user has not yet unlocked it. A null
                            // panelSecurity counts as unlocked.
                            val settingsLocked = state.panelSecurity?.settingsLockEnabled == true &&
                                !state.settingsUnlocked
                            // The side bar sends the selected item's route string to navigate. The
                            // when below matches that same string against the fixed route keys.
                            SideBar(
                                strings = strings,
                                selectedRoute = state.selectedRoute,
                                onItemSelected = { route -> viewModel.navigate(route.route) },
                                logoUrl = state.branding?.logoUrl,
                                appName = appName,
                                settingsLocked = settingsLocked,
                            )
                        }

                        // Copying selectedContent into a local val lets the detail branch
                        // smart-cast it to non-null for the selection parameter.
                        val content = state.selectedContent
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = if (showDetailPage) 0.dp else 32.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            if (!showDetailPage) {
                                TopBar(
                                    strings = strings,
                                    deviceDisplayCode = state.deviceDisplayCode,
                                    networkTransport = networkTransport,
                                    appLanguage = state.appLanguage,
                                    onSearchClick = viewModel::openSearchDialog,
                                    onWifiClick = viewModel::openNetworkDialog,
                                    onBluetoothClick = { viewModel.openBluetoothSettings(context) },
                                    onProfileClick = { viewModel.openSystemSettings(context) },
                                )
                            }

                            when {
                                // This branch is checked first, so an open movie or series detail
                                // replaces whichever route is selected. Closing it through
                                // closeContentDetail shows the route content again.
                                showDetailPage && content != null -> {
                                    ContentDetailScreen(
                                        selection = content,
                                        overview = state.tmdbOverview,
                                        posterUrl = state.tmdbPosterUrl,
                                        isLoading = state.isTmdbLoading,
                                        onBack = viewModel::closeContentDetail,
                                        onPlay = { viewModel.playSelectedContent(context) },
                                        onSelectSeason = viewModel::selectSeason,
                                        onPlayEpisode = { ep ->
                                            val title = state.selectedContent?.title.orEmpty()
                                            viewModel.playEpisode(context, ep, title)
                                        },
                                        modifier = Modifier.fillMaxSize(),
                                    )
                                }

                                // Routes are matched by exact string. A selectedRoute value with
                                // no matching branch renders nothing below the top bar, because
                                // this when has no else branch.
                                state.selectedRoute == "home" -> {
                                    HomeTabContent(state, viewModel, context)
                                }

                                // The live screen gets preview, EPG and pause state as well as the
                                // stream list. Channel clicks go through onLiveChannelClick with
                                // the context, not straight to playback.
                                state.selectedRoute == "live" -> {
                                    LiveTvScreen(
                                        categories = state.categories,
                                        selectedCategoryId = state.selectedCategoryId,
                                        streams = state.liveStreams,
                                        previewChannel = state.previewLiveStream,
                                        previewUrls = state.previewStreamUrls,
                                        previewPaused = state.livePreviewPaused,
                                        epgItems = state.liveEpgItems,
                                        epgLoading = state.liveEpgLoading,
                                        isLoading = state.contentLoading,
                                        error = state.contentError,
                                        onSelectCategory = viewModel::selectCategory,
                                        onPlayChannel = { viewModel.onLiveChannelClick(context, it) },
                                    )
                                }

                                // In this ContentBrowser only movies are supplied, and only
                                // onMovieClick does anything. The channel and series callbacks are
                                // empty, so those kinds of item have no effect here.
                                state.selectedRoute == "movies" -> {
                                    ContentBrowser(
                                        title = strings.contentMovies,
                                        categories = state.categories,
                                        selectedCategoryId = state.selectedCategoryId,
                                        isLoading = state.contentLoading,
                                        error = state.contentError,
                                        movies = state.movies,
                                        onSelectCategory = viewModel::selectCategory,
                                        onChannelClick = {},
                                        onMovieClick = { viewModel.selectContent(ContentSelection.MovieItem(it)) },
                                        onSeriesClick = {},
                                    )
                                }

                                state.selectedRoute == "series" -> {
                                    ContentBrowser(
                                        title = strings.contentSeries,
                                        categories = state.categories,
                                        selectedCategoryId = state.selectedCategoryId,
                                        isLoading = state.contentLoading,
                                        error = state.contentError,
                                        seriesList = state.seriesList,
                                        onSelectCategory = viewModel::selectCategory,
                                        onChannelClick = {},
                                        onMovieClick = {},
                                        onSeriesClick = { viewModel.selectContent(ContentSelection.SeriesItem(it)) },
                                    )
                                }

                                // The kids route reuses the same movies list and MovieItem
                                // selection as the movies route. Only the title differs, so what
                                // it lists depends on how the view model fills movies for this
                                // route.
                                state.selectedRoute == "kids" -> {
                                    ContentBrowser(
                                        title = strings.contentKids,
                                        categories = state.categories,
                                        selectedCategoryId = state.selectedCategoryId,
                                        isLoading = state.contentLoading,
                                        error = state.contentError,
                                        movies = state.movies,
                                        onSelectCategory = viewModel::selectCategory,
                                        onChannelClick = {},
                                        onMovieClick = { viewModel.selectContent(ContentSelection.MovieItem(it)) },
                                        onSeriesClick = {},
                                    )
                                }

                                // Music items come from liveStreams, and a click plays them
                                // directly through playLiveDirect. They never open the detail
                                // page.
                                state.selectedRoute == "music" -> {
                                    ContentBrowser(
                                        title = strings.contentMusic,
                                        categories = state.categories,
                                        selectedCategoryId = state.selectedCategoryId,
                                        isLoading = state.contentLoading,
                                        error = state.contentError,
                                        liveStreams = state.liveStreams,
                                        onSelectCategory = viewModel::selectCategory,
                                        onChannelClick = { viewModel.playLiveDirect(context, it) },
                                        onMovieClick = {},
                                        onSeriesClick = {},
                                    )
                                }

                                // App clicks pass only the package name to the view model.
                                // onRefresh reloads the list through loadInstalledApps.
                                state.selectedRoute == "apps" -> {
                                    InstalledAppsScreen(
                                        apps = state.installedApps,
                                        isLoading = state.installedAppsLoading,
                                        onAppClick = { viewModel.launchInstalledApp(context, it.packageName) },
                                        onRefresh = viewModel::loadInstalledApps,
                                    )
                                }

                                state.selectedRoute == "settings" -> {
                                    // The settings panel gets only the number of DNS servers, not
                                    // the list. Clearing the cache and changing the language both
                                    // take the context, and logout is wired straight to
                                    // onDisconnect.
                                    SettingsPanel(
                                        strings = strings,
                                        session = state.session,
                                        deviceId = state.deviceId,
                                        dnsCount = state.dnsServers.size,
                                        subScreen = state.settingsSubScreen,
                                        selectedLanguage = state.appLanguage,
                                        statusMessage = state.settingsStatusMessage,
                                        onOpenSubScreen = viewModel::openSettingsSubScreen,
                                        onBack = viewModel::closeSettingsSubScreen,
                                        onDisconnect = viewModel::logout,
                                        onClearCache = { viewModel.clearCacheAndDisconnect(context) },
                                        onSelectLanguage = { viewModel.setAppLanguage(context, it) },
                                    )
                                }
                            }
                        }
                    }
                }

                // Each dialog has its own flag. The zIndex values rise from 100 to 120, so if
                // several flags are set at once, search draws on top, then network, exit, settings
                // lock and login.
                if (state.showLoginDialog) {
                    LoginDialog(
                        username = state.loginUsername,
                        password = state.loginPassword,
                        error = state.loginError,
                        isLoading = state.isLoginLoading,
                        onUsernameChange = viewModel::updateLoginUsername,
                        onPasswordChange = viewModel::updateLoginPassword,
                        onSubmit = viewModel::submitLogin,
                        onDismiss = viewModel::dismissLogin,
                        modifier = Modifier.zIndex(100f),
                    )
                }

                if (state.showSettingsLockDialog) {
                    SettingsLockDialog(
                        strings = strings,
                        password = state.settingsLockInput,
                        error = state.settingsLockError,
                        onPasswordChange = viewModel::updateSettingsLockInput,
                        onConfirm = viewModel::submitSettingsLockPassword,
                        onDismiss = viewModel::dismissSettingsLockDialog,
                        modifier = Modifier.zIndex(105f),
                    )
                }

                // Confirming exit goes through the view model with the context. Dismissing only
                // clears the flag, which brings the main row back into composition.
                if (state.showExitConfirm) {
                    ExitConfirmDialog(
                        appName = appName,
                        onConfirm = { viewModel.confirmExitApp(context) },
                        onDismiss = viewModel::dismissExitConfirm,
                        modifier = Modifier.zIndex(110f),
                    )
                }

                // The dialog shows the summary and transport label remembered at composition time,
                // not values re-read when it opens.
                if (state.showNetworkDialog) {
                    NetworkStatusDialog(
                        statusSummary = networkSummary,
                        transportLabel = networkTransport,
                        onOpenWifiSettings = { viewModel.openWifiSettings(context) },
                        onDismiss = viewModel::dismissNetworkDialog,
                        modifier = Modifier.zIndex(115f),
                    )
                }

                // Search has the highest zIndex of the dialogs. Typing updates the query, onSearch
                // runs executeSearch, and a chosen result goes to onSearchResultClick with the
                // context.
                if (state.showSearchDialog) {
                    SearchDialog(
                        query = state.searchQuery,
                        results = state.searchResults,
                        isLoading = state.searchLoading,
                        error = state.searchError,
                        onQueryChange = viewModel::updateSearchQuery,
                        onDismiss = viewModel::dismissSearchDialog,
                        onResultClick = { viewModel.onSearchResultClick(context, it) },
                        onSearch = viewModel::executeSearch,
                        modifier = Modifier.zIndex(120f),
                    )
                }
            }
        } // end else (normal launcher)
    }
}

// Focus handlers for the home tab sections: each one scrolls its section into view once it gains focus.
fun homeTabFeaturedBringIntoView(scope: CoroutineScope, featuredRequester: BringIntoViewRequester, focus: FocusState) {
    // The featured section reacts to isFocused, which is true only when this element itself holds
    // focus. The other three sections use hasFocus, which is also true when a descendant holds
    // focus. The scroll runs in a new coroutine in the caller's scope, so that scope must still be
    // active.
    if (focus.isFocused) {
        scope.launch { featuredRequester.bringIntoView() }
    }
}

fun homeTabCategoriesBringIntoView(scope: CoroutineScope, categoriesRequester: BringIntoViewRequester, focus: FocusState) {
    // hasFocus makes the categories section scroll into view when focus moves onto any item inside
    // it, not only onto its own container.
    if (focus.hasFocus) {
        scope.launch { categoriesRequester.bringIntoView() }
    }
}

/**
 * This works like the categories handler but scrolls the apps section. The requester must be
 * attached to that section's modifier before bringIntoView has anything to scroll.
 */
fun homeTabAppsBringIntoView(scope: CoroutineScope, appsRequester: BringIntoViewRequester, focus: FocusState) {
    if (focus.hasFocus) {
        scope.launch { appsRequester.bringIntoView() }
    }
}

/**
 * This works like the other hasFocus handlers, but for the lancamentos section. Each call where
 * focus is held starts one new bringIntoView request in the given scope.
 */
fun homeTabLancamentosBringIntoView(scope: CoroutineScope, lancamentosRequester: BringIntoViewRequester, focus: FocusState) {
    if (focus.hasFocus) {
        scope.launch { lancamentosRequester.bringIntoView() }
    }
}
