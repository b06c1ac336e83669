package com.belbenix.launcherio2026.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.launcherio2026.data.model.PanelApp
import com.belbenix.launcherio2026.data.repository.XtreamRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    private val xtreamRepository = XtreamRepository()

    private val _uiState = MutableStateFlow(LauncherUiState())

    private var pendingCategoryKeywords: List<String>? = null

    private fun loadRouteContent(route: String) {
        // Without a session nothing is loaded and the loading flag is never set, so the previous
        // route's content stays in state.
        val session = _uiState.value.session ?: return
        xtreamRepository.bindSession(session)
        
        // The keywords are consumed once: cleared before the coroutine starts, so a later route
        // load without a fresh request falls back to the first category instead of reusing old
        // keywords.
        val targetKeywords = pendingCategoryKeywords
        pendingCategoryKeywords = null



        viewModelScope.launch {
            // seriesInfo is dropped and the error cleared on every load, so detail data from a
            // prior route cannot appear next to the new list.
            _uiState.update {
                it.copy(
                    isLoadingRoute = true,
                    routeErrorMessage = null,
                    seriesInfo = null
                )
            }

            // Unknown routes leave the state untouched after the loading flag is set.
            try {
                when (route) {
                    "live" -> {
                        val categories = xtreamRepository.getLiveCategories()
                        val bestId = xtreamRepository.findCategoryId(categories, targetKeywords ?: emptyList())
                        // When no category matches the keywords, the first category is used; if
                        // the list is empty the id is null and that null is passed on to the
                        // stream fetch.
                        val selectedId = bestId ?: categories.firstOrNull()?.categoryId
                        val streams = xtreamRepository.getLiveStreams(selectedId)
                        // Each route replaces the two lists it does not use with empty lists, so
                        // only one of liveStreams, movies and series is non-empty after a
                        // successful load.
                        _uiState.update {
                            it.copy(
                                isLoadingRoute = false,
                                categories = categories,
                                selectedCategoryId = selectedId,
                                liveStreams = streams,
                                movies = emptyList(),
                                series = emptyList()
                            )
                        }
                    }

                    "movies" -> {
                        val categories = xtreamRepository.getVodCategories()
                        val bestId = xtreamRepository.findCategoryId(categories, targetKeywords ?: emptyList())
                        val selectedId = bestId ?: categories.firstOrNull()?.categoryId
                        val movies = xtreamRepository.getVodStreams(selectedId)
                        _uiState.update {
                            it.copy(
                                isLoadingRoute = false,
                                categories = categories,
                                selectedCategoryId = selectedId,
                                liveStreams = emptyList(),
                                movies = movies,
                                series = emptyList()
                            )
                        }
                    }

                    "series" -> {
                        val categories = xtreamRepository.getSeriesCategories()
                        val bestId = xtreamRepository.findCategoryId(categories, targetKeywords ?: emptyList())
                        val selectedId = bestId ?: categories.firstOrNull()?.categoryId
                        val series = xtreamRepository.getSeries(selectedId)
                        _uiState.update {
                            it.copy(
                                isLoadingRoute = false,
                                categories = categories,
                                selectedCategoryId = selectedId,
                                liveStreams = emptyList(),
                                movies = emptyList(),
                                series = series
                            )
                        }
                    }

                    "kids" -> {
                        // Kids reuses the VOD categories narrowed by the kids filter, so its
                        // content arrives in movies rather than a list of its own.
                        val categories = xtreamRepository.filterKidsCategories(xtreamRepository.getVodCategories())
                        val bestId = xtreamRepository.findCategoryId(categories, targetKeywords ?: emptyList())
                        val selectedId = bestId ?: categories.firstOrNull()?.categoryId
                        val movies = xtreamRepository.getVodStreams(selectedId)
                        _uiState.update {
                            it.copy(
                                isLoadingRoute = false,
                                categories = categories,
                                selectedCategoryId = selectedId,
                                liveStreams = emptyList(),
                                movies = movies,
                                series = emptyList()
                            )
                        }
                    }

                    "music" -> {
                        val categories = xtreamRepository.filterMusicCategories(xtreamRepository.getLiveCategories())
                        // Music ignores the requested keywords and always opens the first filtered
                        // live category.
                        val selectedId = categories.firstOrNull()?.categoryId
                        val streams = xtreamRepository.getLiveStreams(selectedId)
                        _uiState.update {
                            it.copy(
                                isLoadingRoute = false,
                                categories = categories,
                                selectedCategoryId = selectedId,
                                liveStreams = streams,
                                movies = emptyList(),
                                series = emptyList()
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure in the category or stream fetch lands here; the lists from the
                // previous route are kept and only the flag and message change. The message may be
                // null.
                _uiState.update {
                    it.copy(
                        isLoadingRoute = false,
                        routeErrorMessage = e.message
                    )
                }
            }
        }
    }

    fun onAppClick(context: Context, app: PanelApp) {
        // The click is handled in viewModelScope, so it is cancelled if the view model is cleared
        // before it finishes.
        viewModelScope.launch {
            launchAppClick(context, app)
        }
    }


}
