package com.belbenix.launcherio2026.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.launcherio2026.data.model.DnsServer
import com.belbenix.launcherio2026.data.repository.TmdbRepository
import com.belbenix.launcherio2026.data.repository.XtreamRepository
import com.belbenix.launcherio2026.ui.model.HomeLancamentoItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    private var pendingCategoryKeywords: List<String>? = null

    private val xtreamRepository = XtreamRepository(application)
    private val tmdbRepository = TmdbRepository()

    private val _uiState = MutableStateFlow(LauncherUiState())

    /** Busca lançamentos do TMDB e define em [_uiState.lancamentos]. */
    private fun loadTmdbLancamentos() {
        viewModelScope.launch {
            // Items from TMDB replace the lancamentos list outright, so this load and the Xtream
            // load overwrite each other.
            _uiState.update { it.copy(lancamentosLoading = true) }
            val items = tmdbRepository.getLancamentos(limit = 15).map {
                HomeLancamentoItem.FromTmdb(it)
            }
            _uiState.update { it.copy(
                lancamentos = items,
                lancamentosLoading = false,
            ) }
        }
    }

    /** Carrega lançamentos do servidor Xtream (filmes + séries mesclados, ordenados por recência). */
    private fun loadServerLancamentos() {
        // Without a bound session nothing is launched and lancamentosLoading is left as it was.
        val session = _uiState.value.session ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(lancamentosLoading = true) }
            // Binds the session on every call, because loadHomeTrending binds the same repository
            // too.
            xtreamRepository.bindSession(session)
            // Any failure in either fetch, or while merging, empties the whole list instead of
            // keeping the half that loaded, and loading is still cleared below.
            val items = runCatching {
                val movies = xtreamRepository.getLancamentosMovies(limit = 15)
                val series = xtreamRepository.getLancamentosSeries(limit = 15)
                // Merge by recency using fields available on the base models
                val merged = mutableListOf<Pair<Long, HomeLancamentoItem>>()
                for (m in movies) {
                    val ts = m.added?.toLongOrNull() ?: 0L
                    merged.add(ts to HomeLancamentoItem.FromMovie(m))
                }
                for (s in series) {
                    val ts = s.lastModified?.toLongOrNull() ?: 0L
                    merged.add(ts to HomeLancamentoItem.FromSeries(s))
                }
                // Each source fetches up to 15, so at most 30 merged entries are cut to the 20
                // newest. Items whose timestamp is missing or not numeric sort as 0 and land last;
                // sortedByDescending is stable, so among ties movies stay ahead of series.
                merged.sortedByDescending { it.first }.map { it.second }.take(20)
            }.getOrDefault(emptyList())
            _uiState.update { it.copy(
                lancamentos = items,
                lancamentosLoading = false,
            ) }
        }
    }

    /** Define o índice do item em destaque. */
    fun setFeaturedIndex(index: Int) {
        _uiState.update { it.copy(currentIndex = index) }
    }

    /** Carrega trending home: prefere catálogo Xtream do servidor, fallback para server list. */
    private fun loadHomeTrending(servers: List<DnsServer>) {
        viewModelScope.launch {
            val session = _uiState.value.session
            val xtreamTrending = if (session != null) {
                xtreamRepository.bindSession(session)
                runCatching {
                    // A failed VOD fetch becomes an empty trending list rather than an error.
                    xtreamRepository.getVodStreams().take(12)
                }.getOrNull().orEmpty()
            } else emptyList()

            // Sorting by name makes the fallback server deterministic: the alphabetically first
            // one, or null when the list is empty.
            val servers = servers.sortedBy { it.name }
            val serverName = session?.serverName ?: servers.firstOrNull()?.name

            _uiState.update { it.copy(
                trending = xtreamTrending,
                selectedServerName = serverName,
            ) }
        }
    }

    /** Stores the pending category keywords and navigates to the route. */
    fun navigateWithCategory(route: String, categoryKeywords: List<String>) {
        // The keywords must be stored before navigate runs so the destination can read them.
        pendingCategoryKeywords = categoryKeywords
        navigate(route)
    }

    companion object
}
