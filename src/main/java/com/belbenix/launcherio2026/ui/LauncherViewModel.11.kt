package com.belbenix.launcherio2026.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.launcherio2026.data.model.InstalledAppInfo
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.model.ContentSelection
import com.belbenix.launcherio2026.ui.model.SearchResultItem
import com.belbenix.launcherio2026.ui.model.SearchResultKind
import com.belbenix.launcherio2026.util.SystemSettingsLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class LauncherViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(LauncherUiState())

    /**
     * Opening always starts from an empty query, results and error, so a previous search never
     * shows again.
     */
    fun openSearchDialog() {
        _uiState.update {
            it.copy(
                showSearchDialog = true,
                searchQuery = "",
                searchResults = emptyList(),
                isSearching = false,
                searchError = null,
            )
        }
    }

    fun dismissSearchDialog() {
        _uiState.update {
            it.copy(
                showSearchDialog = false,
                searchQuery = "",
                searchResults = emptyList(),
                isSearching = false,
                searchError = null,
            )
        }
    }

    fun updateSearchQuery(value: String) {
        // Editing the query clears any old error but keeps the results until the next search.
        _uiState.update { it.copy(searchQuery = value, searchError = null) }
    }

    fun executeSearch() {
        val query = _uiState.value.searchQuery.trim()
        // A query under two characters after trimming (for example " a ") never starts a search
        // and only sets the localized error.
        if (query.length < 2) {
            _uiState.update { it.copy(searchError = AppStrings.forLanguage(it.appLanguage).searchMinChars) }
            return
        }
        viewModelScope.launch {
            // Runs inside the coroutine, so a later executeSearch can start while this one is
            // still going; whichever finishes last sets the results.
            _uiState.update { it.copy(isSearching = true, searchError = null) }
            try {
                val results = buildSearchResults(query)
                _uiState.update { it.copy(isSearching = false, searchResults = results) }
            } catch (e: Exception) {
                // Any exception clears the spinner and shows its message, which may be null and so
                // show no error text.
                _uiState.update { it.copy(isSearching = false, searchError = e.message) }
            }
        }
    }

    fun onSearchResultClick(context: Context, item: SearchResultItem) {
        // Closes the dialog and clears search state before acting, so the chosen item must be read
        // from the parameter, not from the state.
        dismissSearchDialog()
        when (item.kind) {
            // A result whose payload for its kind is null does nothing, apart from closing the
            // dialog.
            SearchResultKind.MOVIE -> item.movie?.let { selectContent(ContentSelection.MovieItem(it)) }
            SearchResultKind.SERIES -> item.series?.let { selectContent(ContentSelection.SeriesItem(it)) }
            SearchResultKind.LIVE -> item.live?.let { playLiveDirect(context, it) }
            SearchResultKind.PANEL_APP -> item.panelApp?.let { onAppClick(context, it) }
            SearchResultKind.INSTALLED_APP -> item.packageName?.let { launchInstalledApp(context, it) }
        }
    }

    fun openNetworkDialog() {
        _uiState.update { it.copy(showNetworkDialog = true) }
    }

    fun dismissNetworkDialog() {
        _uiState.update { it.copy(showNetworkDialog = false) }
    }

    fun openWifiSettings(context: Context) {
        // Only the Wi-Fi action closes the network dialog; the Bluetooth and device settings
        // actions leave it open.
        dismissNetworkDialog()
        SystemSettingsLauncher.openWifiSettings(context)
    }

    fun openBluetoothSettings(context: Context) {
        SystemSettingsLauncher.openBluetoothSettings(context)
    }

    fun openSystemSettings(context: Context) {
        SystemSettingsLauncher.openDeviceSettings(context)
    }

    private suspend fun buildSearchResults(query: String): List<SearchResultItem> {
        // Reads one snapshot of the state; lists loaded after this point are not searched until
        // the next run.
        val state = _uiState.value
        val q = query.lowercase()
        // Keyed by a kind-prefixed id, so an entry with the same id replaces the earlier one in
        // place instead of duplicating it, and insertion order fixes display order.
        val results = LinkedHashMap<String, SearchResultItem>()

        state.panelApps
            .filter { (it.name ?: "").lowercase().contains(q) }
            .forEach { app ->
                val id = "panel-${app.id}"
                results[id] = SearchResultItem(
                    id = id,
                    title = app.name ?: "",
                    subtitle = "App do painel",
                    kind = SearchResultKind.PANEL_APP,
                    imageUrl = app.iconUrl,
                    panelApp = app,
                )
            }

        // Installed-app lookup runs on the IO dispatcher to keep the package query off the main
        // thread.
        val installed: List<InstalledAppInfo> = withContext(Dispatchers.IO) {
            findInstalledApps()
        }
        installed
            .filter { it.label.lowercase().contains(q) }
            .forEach { app ->
                val id = "pkg-${app.packageName}"
                results[id] = SearchResultItem(
                    id = id,
                    title = app.label,
                    subtitle = "App instalado",
                    kind = SearchResultKind.INSTALLED_APP,
                    packageName = app.packageName,
                )
            }

        state.movies
            .filter { (it.name ?: "").lowercase().contains(q) }
            .take(12)
            .forEach { movie ->
                val id = "movie-${movie.streamId}"
                results[id] = SearchResultItem(
                    id = id,
                    title = movie.name ?: "",
                    subtitle = "Filme",
                    kind = SearchResultKind.MOVIE,
                    imageUrl = movie.streamIcon,
                    movie = movie,
                )
            }

        state.seriesList
            .filter { (it.name ?: "").lowercase().contains(q) }
            .take(12)
            .forEach { series ->
                val id = "series-${series.seriesId}"
                results[id] = SearchResultItem(
                    id = id,
                    title = series.name ?: "",
                    subtitle = "Série",
                    kind = SearchResultKind.SERIES,
                    imageUrl = series.cover,
                    series = series,
                )
            }

        state.liveStreams
            .filter { (it.name ?: "").lowercase().contains(q) }
            .take(12)
            .forEach { live ->
                val id = "live-${live.streamId}"
                results[id] = SearchResultItem(
                    id = id,
                    title = live.name ?: "",
                    subtitle = "TV ao vivo",
                    kind = SearchResultKind.LIVE,
                    imageUrl = live.streamIcon,
                    live = live,
                )
            }

        // With a logged-in session and few local hits, widen the search beyond the loaded lists.
        if (state.session != null && results.size < 8) {
            withContext(Dispatchers.IO) {
                searchRemoteCatalog(q, results)
            }
        }

        // Caps the combined list at 30. LinkedHashMap keeps insertion order, so panel apps come
        // first, then installed apps, movies, series, live and remote hits; later kinds are the
        // ones cut off.
        return results.values.take(30).toList()
    }

    fun confirmExitApp(context: Context) {
        dismissExitConfirm()
        findActivity(context)?.finish()
    }

    companion object
}
