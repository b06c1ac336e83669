package com.belbenix.launcherio2026.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.launcherio2026.data.model.SessionCheckResult
import com.belbenix.launcherio2026.data.repository.ConfigRepository
import com.belbenix.launcherio2026.data.repository.TmdbRepository
import com.belbenix.launcherio2026.data.repository.XtreamRepository
import com.belbenix.launcherio2026.data.session.SessionManager
import com.belbenix.launcherio2026.util.DeviceIdManager
import com.belbenix.launcherio2026.util.LocaleManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    private val configRepository = ConfigRepository(application)
    private val xtreamRepository = XtreamRepository()
    private val tmdbRepository = TmdbRepository()
    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(LauncherUiState())
    val uiState: StateFlow<LauncherUiState> = _uiState.asStateFlow()

    private val authRoutes = setOf("live", "movies", "series", "kids", "music")

    private var panelPollJob: Job? = null
    private var lastKnownLockEnabled = false
    private var lastKnownLockHash: String? = null
    private var pausedPreviewForFullscreen = false
    private var pendingCategoryKeywords: List<String>? = null
    private var subscriptionCheckGeneration = 0

    companion object {
        private const val PANEL_POLL_INTERVAL_IPTV_MS = 1_500L
        private const val PANEL_POLL_INTERVAL_MS = 5_000L
    }

    init {
        val savedLanguage = LocaleManager.getSavedLanguage(application)
        _uiState.update {
            it.copy(
                selectedLanguage = savedLanguage,
                deviceId = configRepository.getDeviceId(),
                deviceDisplayCode = DeviceIdManager.getDisplayCode(getApplication()),
            )
        }
        sessionManager.getSession()?.let { savedSession ->
            _uiState.update {
                it.copy(
                    session = savedSession,
                    serverName = savedSession.serverName,
                )
            }
            // Shows the loading state because the restored session has not been confirmed yet.
            viewModelScope.launch { validateSubscriptionInternal(showLoading = true) }
        }
        refreshPanel()
        startPanelPolling()
    }

    override fun onCleared() {
        panelPollJob?.cancel()
        super.onCleared()
    }

    private fun startPanelPolling() {
        // Cancels any previous loop so only one polling job runs at a time.
        panelPollJob?.cancel()
        panelPollJob = viewModelScope.launch {
            while (isActive) {
                // Poll more often while an IPTV session is present.
                val hasIptv = sessionManager.isLoggedIn() || _uiState.value.session != null
                // The delay runs before each sync, so the first poll waits a full interval; init
                // calls refreshPanel for the immediate load.
                delay(if (hasIptv) PANEL_POLL_INTERVAL_IPTV_MS else PANEL_POLL_INTERVAL_MS)
                syncPanelAndSubscription()
            }
        }
    }

    private suspend fun syncPanelAndSubscription() {
        val configResult = configRepository.fetchConfig(forceRefresh = false)
        configResult.onSuccess { data ->
            applyPanelData(data, fromUserRefresh = false)
        }
        val current = _uiState.value
        // Skips the network check when there is no session, the launcher is blocked, or an IPTV
        // logout is pending, so a late result cannot revive a session being torn down.
        if (current.session == null || current.launcherBlocked || isIptvLogoutPending()) return
        validateSubscriptionInternal(showLoading = false)
    }

    /** Silent panel + subscription refresh. */
    fun refreshPanelSilently() {
        viewModelScope.launch { syncPanelAndSubscription() }
    }

    fun refreshSubscription() {
        viewModelScope.launch { validateSubscriptionInternal(showLoading = true) }
    }

    /** Silent subscription recheck without the loading indicator. */
    fun validateSubscriptionSilently() {
        if (isIptvLogoutPending()) return
        viewModelScope.launch { validateSubscriptionInternal(showLoading = false) }
    }

    private suspend fun validateSubscriptionInternal(showLoading: Boolean) {
        if (isIptvLogoutPending()) return
        // Falls back to the stored session because the init block launches this before or
        // alongside restoring it into the state; with neither present nothing is checked and the
        // loading flag is never set.
        val session = _uiState.value.session ?: sessionManager.getSession() ?: return
        // Incremented before the suspending call so a check started later always outranks this
        // one, even if this one finishes last.
        subscriptionCheckGeneration++
        val generation = subscriptionCheckGeneration
        if (showLoading) {
            _uiState.update { it.copy(isCheckingSubscription = true) }
        }
        val result: SessionCheckResult = xtreamRepository.checkSession(session)
        // A newer check has started since this one; drop the stale result.
        if (generation != subscriptionCheckGeneration) return
        // The session may have been cleared while the check was in flight; the result is then
        // discarded and the state is reset to inactive, which also clears a loading flag set
        // above.
        if (_uiState.value.session == null && sessionManager.getSession() == null) {
            _uiState.update {
                it.copy(
                    isSubscriptionActive = false,
                    isCheckingSubscription = false,
                )
            }
            return
        }
        applySubscriptionCheckResult(result, generation)
    }

}
