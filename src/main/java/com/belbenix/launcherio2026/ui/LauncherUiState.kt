/*
 * Holds, as one immutable value, everything the launcher screens show: startup and panel data,
 * navigation and login input, content lists and selection, live preview and guide listings, and
 * settings, search and dialog flags. Every field has a default, so the no-argument constructor
 * describes the state before any panel data arrives. In that state panel loading is on, the route
 * is "home", the language is Portuguese, the settings sub-screen is MENU and the content tab is
 * MOVIE. A changed state is a new instance, and the generated copy keeps every field it is not
 * given. Separate loading flags and nullable error fields let each section show progress, failure
 * or data on its own.
 */
package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.data.model.Branding
import com.belbenix.launcherio2026.data.model.Category
import com.belbenix.launcherio2026.data.model.DnsServer
import com.belbenix.launcherio2026.data.model.EpgListing
import com.belbenix.launcherio2026.data.model.InstalledAppInfo
import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.data.model.Movie
import com.belbenix.launcherio2026.data.model.PanelApp
import com.belbenix.launcherio2026.data.model.PanelSecurity
import com.belbenix.launcherio2026.data.model.RenewalContact
import com.belbenix.launcherio2026.data.model.Series
import com.belbenix.launcherio2026.data.model.TmdbHomeItem
import com.belbenix.launcherio2026.data.session.XtreamSession
import com.belbenix.launcherio2026.ui.localization.AppLanguage
import com.belbenix.launcherio2026.ui.localization.SettingsSubScreen
import com.belbenix.launcherio2026.ui.model.ContentSelection
import com.belbenix.launcherio2026.ui.model.ContentTab
import com.belbenix.launcherio2026.ui.model.HomeLancamentoItem
import com.belbenix.launcherio2026.ui.model.SearchResultItem

/**
 * Because this is a data class, two states with equal fields compare equal, and copy replaces only
 * the named fields, so updating one list leaves the other sections untouched. No field is
 * validated. featuredIndex is stored without checking it against featuredItems, selectedCategoryId
 * is not checked against categories, and selectedRoute and loginPendingRoute are not checked
 * against any route list, so the code that builds each copy must keep them consistent. Nullable
 * fields such as session, branding and selectedContent use null to mean absent, while every list
 * starts empty.
 */
data class LauncherUiState(
    // Panel/startup
    val isPanelLoading: Boolean = true,
    val panelError: String? = null,
    val branding: Branding? = null,
    val panelSecurity: PanelSecurity? = null,
    val launcherBlocked: Boolean = false,
    val blockMessage: String = "",
    val subscriptionBlocked: Boolean = false,
    val subscriptionBlockMessage: String = "",
    val isSubscriptionChecking: Boolean = false,
    val renewalContact: RenewalContact? = null,
    val dnsServers: List<DnsServer> = emptyList(),
    val panelApps: List<PanelApp> = emptyList(),
    val trendingMovies: List<Movie> = emptyList(),
    val featuredItems: List<TmdbHomeItem> = emptyList(),
    val featuredIndex: Int = 0,
    val lancamentos: List<HomeLancamentoItem> = emptyList(),
    val isTmdbHomeLoading: Boolean = false,
    val isLancamentosLoading: Boolean = false,
    val activeDnsName: String? = null,

    // Navigation + auth
    val selectedRoute: String = "home",
    val session: XtreamSession? = null,
    val showLoginDialog: Boolean = false,
    val loginPendingRoute: String? = null,
    val loginUsername: String = "",
    val loginPassword: String = "",
    val loginError: String? = null,
    val isLoginLoading: Boolean = false,

    // Content data
    val contentLoading: Boolean = false,
    val contentError: String? = null,
    val categories: List<Category> = emptyList(),
    val selectedCategoryId: String? = null,
    val liveStreams: List<LiveStream> = emptyList(),
    val movies: List<Movie> = emptyList(),
    val seriesList: List<Series> = emptyList(),
    val selectedContent: ContentSelection? = null,
    val tmdbOverview: String? = null,
    val tmdbPosterUrl: String? = null,
    val isTmdbLoading: Boolean = false,
    val currentContentTab: ContentTab = ContentTab.MOVIE,
    val installedApps: List<InstalledAppInfo> = emptyList(),
    val installedAppsLoading: Boolean = false,

    // Live preview
    val previewLiveStream: LiveStream? = null,
    val previewStreamUrls: List<String> = emptyList(),
    val livePreviewPaused: Boolean = false,
    val liveEpgItems: List<EpgListing> = emptyList(),
    val liveEpgLoading: Boolean = false,

    // Exit dialog
    val showExitConfirm: Boolean = false,

    // Settings
    val appLanguage: AppLanguage = AppLanguage.PORTUGUESE,
    val settingsSubScreen: SettingsSubScreen = SettingsSubScreen.MENU,
    val settingsStatusMessage: String? = null,
    val showSettingsLockDialog: Boolean = false,
    val settingsLockInput: String = "",
    val settingsLockError: String? = null,
    val settingsUnlocked: Boolean = false,
    val deviceId: String = "",
    val deviceDisplayCode: String = "",
    val showSearchDialog: Boolean = false,
    val showNetworkDialog: Boolean = false,
    val searchQuery: String = "",
    val searchResults: List<SearchResultItem> = emptyList(),
    val searchLoading: Boolean = false,
    val searchError: String? = null
)
