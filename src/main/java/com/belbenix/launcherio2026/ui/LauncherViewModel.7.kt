package com.belbenix.launcherio2026.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.launcherio2026.data.repository.XtreamRepository
import com.belbenix.launcherio2026.ui.localization.SettingsSubScreen
import com.belbenix.launcherio2026.ui.model.ContentSelection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LauncherViewModel(application: Application) : AndroidViewModel(application) {
    private val xtreamRepository = XtreamRepository()

    private val _uiState = MutableStateFlow(LauncherUiState())

    fun selectCategory(categoryId: String?) {
        // Clears the live preview and catch-up data up front so the old stream's details are not
        // shown against the new category while loading.
        _uiState.update {
            it.copy(
                selectedCategoryId = categoryId,
                isLoadingContent = true,
                previewLiveStream = null,
                previewLiveEpgPrograms = emptyList(),
                previewLiveCatchupPrograms = emptyList(),
                isLoadingPreviewLiveCatchup = false
            )
        }

        viewModelScope.launch {
            try {
                // The route is read when the coroutine runs, after the update above, so a route
                // change in between decides which list is fetched. Unknown routes leave
                // isLoadingContent true.
                when (_uiState.value.selectedRoute) {
                    "live", "music" -> {
                        val streams = xtreamRepository.getLiveStreams(categoryId)
                        _uiState.update {
                            it.copy(
                                isLoadingContent = false,
                                liveStreams = streams
                            )
                        }
                    }
                    "movies", "kids" -> {
                        val streams = xtreamRepository.getVodStreams(categoryId)
                        _uiState.update {
                            it.copy(
                                isLoadingContent = false,
                                vodStreams = streams
                            )
                        }
                    }
                    "series" -> {
                        val seriesItems = xtreamRepository.getSeries(categoryId)
                        _uiState.update {
                            it.copy(
                                isLoadingContent = false,
                                series = seriesItems
                            )
                        }
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                // Any failure clears the loading flag so the UI is not left spinning; the message
                // may be null.
                _uiState.update {
                    it.copy(
                        isLoadingContent = false,
                        errorMessage = e.message
                    )
                }
            }
        }
    }

    fun selectContent(selection: ContentSelection) {
        _uiState.update {
            it.copy(
                selectedContent = selection,
                seriesInfo = null,
                vodInfo = null,
                isLoadingSeries = true
            )
        }

        viewModelScope.launch {
            try {
                when (selection) {
                    is ContentSelection.SeriesItem -> {
                        val info = xtreamRepository.getSeriesInfo(selection.item.id)
                        // Season fallback order: the first listed season's number, else the
                        // smallest episode-map key that parses as an Int, else the smallest season
                        // found on the first episode under each key. With keys "3" and "1" and no
                        // seasons list, season 1 is picked. Null when info is null or nothing
                        // matches.
                        val selectedSeason = info?.seasons?.firstOrNull()?.seasonNumber
                            ?: info?.episodes?.keys?.mapNotNull { it.toIntOrNull() }?.minOrNull()
                            ?: info?.episodes?.keys?.mapNotNull { key ->
                                info.episodes[key]?.firstOrNull()?.season
                            }?.minOrNull()

                        _uiState.update {
                            it.copy(
                                isLoadingSeries = false,
                                seriesInfo = info,
                                selectedContent = (it.selectedContent as? ContentSelection.SeriesItem)?.copy(
                                    selectedSeasonNumber = selectedSeason
                                )
                            )
                        }
                    }
                    is ContentSelection.Movie -> {
                        // Movies load no series info; isLoadingSeries is still cleared here, since
                        // it was set true above for every selection.
                        _uiState.update { it.copy(isLoadingSeries = false, seriesInfo = null) }
                    }
                    else -> {
                        _uiState.update { it.copy(isLoadingSeries = false, seriesInfo = null) }
                    }
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isLoadingSeries = false,
                        errorMessage = e.message
                    )
                }
            }
        }
    }

    fun closeContentDetail() {
        _uiState.update {
            it.copy(
                selectedContent = null,
                seriesInfo = null,
                vodInfo = null,
                isLoadingSeries = false
            )
        }
    }

    fun clearLivePreview() {
        _uiState.update {
            it.copy(
                previewLiveStream = null,
                previewLiveEpgPrograms = emptyList(),
                isLoadingPreviewLiveEpg = false,
                previewLiveCatchupPrograms = emptyList(),
                isLoadingPreviewLiveCatchup = false
            )
        }
    }

    fun dismissExitConfirm() {
        _uiState.update { it.copy(showExitConfirm = false) }
    }

    fun showExitConfirm() {
        _uiState.update { it.copy(showExitConfirm = true) }
    }

    // Always consumes the back press; on the home screen it asks for exit confirmation instead.
    fun handleBackPress(): Boolean {
        val state = _uiState.value
        // While a session exists and the subscription is blocked, back does nothing at all, so no
        // dialog or screen can be left.
        if (state.subscriptionBlocked && state.session != null) return true

        // Checks run from the topmost layer down: dialogs first, then content detail, live
        // preview, settings sub-screen, and finally the route. Each press closes only one layer.
        if (state.showExitConfirm) {
            dismissExitConfirm()
            return true
        }
        if (state.showLoginDialog) {
            dismissLogin()
            return true
        }
        if (state.showSettingsLockDialog) {
            dismissSettingsLockDialog()
            return true
        }
        if (state.showSearchDialog) {
            dismissSearchDialog()
            return true
        }
        if (state.showNetworkDialog) {
            dismissNetworkDialog()
            return true
        }
        if (state.selectedContent != null) {
            closeContentDetail()
            return true
        }
        if (state.selectedRoute == "live" && state.previewLiveStream != null) {
            clearLivePreview()
            return true
        }
        if (state.selectedRoute == "settings" && state.settingsSubScreen != SettingsSubScreen.MENU) {
            closeSettingsSubScreen()
            return true
        }
        if (state.selectedRoute != "home") {
            navigateToHome()
            return true
        }

        // Only reached on the home route with nothing open; a second press then hits the
        // showExitConfirm branch and dismisses it, so back alone never exits.
        showExitConfirm()
        return true
    }

    private fun navigateToHome() {
        // Also ends search and hides exit confirmation, so going home always starts from a clean
        // state.
        _uiState.update {
            it.copy(
                selectedRoute = "home",
                isSearching = false,
                searchQuery = null,
                searchResults = null,
                previewLiveStream = null,
                previewLiveEpgPrograms = emptyList(),
                isLoadingPreviewLiveEpg = false,
                previewLiveCatchupPrograms = emptyList(),
                showExitConfirm = false
            )
        }
    }

    fun selectSeason(seasonNumber: Int) {
        // Ignored unless a series is currently selected; the season number is not checked against
        // seriesInfo.
        val current = _uiState.value.selectedContent as? ContentSelection.SeriesItem ?: return
        _uiState.update {
            it.copy(selectedContent = current.copy(selectedSeasonNumber = seasonNumber))
        }
    }

}
