package com.belbenix.launcherio2026.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.launcherio2026.data.model.PanelData
import com.belbenix.launcherio2026.data.model.SessionCheckResult
import com.belbenix.launcherio2026.data.repository.ConfigRepository
import com.belbenix.launcherio2026.data.repository.TmdbRepository
import com.belbenix.launcherio2026.data.repository.XtreamRepository
import com.belbenix.launcherio2026.data.session.SessionManager
import com.belbenix.launcherio2026.ui.localization.SettingsSubScreen
import com.belbenix.launcherio2026.util.XtreamAccountStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LauncherViewModel(application: Application) : AndroidViewModel(application) {
    private var lastKnownLockEnabled = false
    private var lastKnownLockHash: String? = null

    private val configRepository: ConfigRepository
    private val xtreamRepository: XtreamRepository
    private val tmdbRepository: TmdbRepository
    private val sessionManager: SessionManager
    private val _uiState: MutableStateFlow<LauncherUiState>

    private val authRoutes: Set<String>
    private var subscriptionCheckGeneration = 0


    private fun applySubscriptionCheckResult(
        result: SessionCheckResult,
        generation: Int
    ) {
        // Results from an older check are dropped: each new check bumps the generation, so only
        // the latest request may change the blocked state or the session.
        if (generation != subscriptionCheckGeneration) return

        when (val status = result.accountStatus) {
            is XtreamAccountStatus.Valid -> {
                // A check that returns no session keeps the current one instead of clearing it.
                val newSession = result.session ?: _uiState.value.session
                newSession?.let {
                    sessionManager.saveSession(it)
                    xtreamRepository.bindSession(it)
                }
                val wasBlocked = _uiState.value.subscriptionBlocked
                val currentRoute = _uiState.value.selectedRoute
                _uiState.update { state ->
                    state.copy(
                        subscriptionBlocked = false,
                        subscriptionMessage = "",
                        subscriptionCheckLoading = false,
                        activeServerName = newSession?.serverName,
                        session = newSession
                    )
                }
                loadServerLancamentos()
                loadHomeTrending(_uiState.value.dnsServers)
                // Route content is reloaded only when leaving a blocked state on a route that
                // needs auth; otherwise the screen already shows what it should.
                if (wasBlocked && currentRoute in authRoutes && newSession != null) {
                    loadRouteContent(currentRoute)
                }
            }
            is XtreamAccountStatus.Invalid -> {
                // With no session in the UI state, the stored one is used; with neither, there is
                // nothing to block, so the flags are cleared and the route is left alone.
                val activeSession = _uiState.value.session ?: sessionManager.getSession()
                if (activeSession == null) {
                    _uiState.update { state ->
                        state.copy(
                            subscriptionBlocked = false,
                            subscriptionMessage = "",
                            subscriptionCheckLoading = false
                        )
                    }
                    return
                }

                // The session is saved and bound even when invalid, so a later check can still run
                // against it while the UI is blocked.
                sessionManager.saveSession(activeSession)
                xtreamRepository.bindSession(activeSession)
                _uiState.update { state ->
                    enforceSubscriptionBlockedUi(
                        state.copy(
                            subscriptionBlocked = true,
                            subscriptionMessage = status.message,
                            subscriptionCheckLoading = false,
                            activeServerName = activeSession.serverName,
                            session = activeSession
                        )
                    )
                }
            }
        }
    }

    fun refreshPanel() {
        viewModelScope.launch {
            _uiState.update {
                it.copy(isPanelLoading = true, panelError = null)
            }
            val result = configRepository.registerAndFetchConfig()
            result
                .onSuccess { data -> applyPanelData(data, fromUserRefresh = true) }
                .onFailure { err ->
                    _uiState.update {
                        it.copy(isPanelLoading = false, panelError = err.message)
                    }
                }
        }
    }

    private fun applyPanelData(data: PanelData, fromUserRefresh: Boolean) {
        // Aplica o reset remoto do IPTV ANTES de atualizar qualquer estado.
        val iptvNonce = data.security?.iptvResetNonce ?: 0
        // The reset runs only for a nonce above the stored ack, so the same panel data fetched
        // again does not reset twice; a missing nonce counts as 0 and never triggers it.
        if (iptvNonce > sessionManager.getIptvResetAck()) {
            applyRemoteIptvReset(iptvNonce)
        }

        val blocked = data.security?.launcherBlocked == true
        val previous = _uiState.value
        val wasBlocked = previous.launcherBlocked

        // A lock counts as enabled only with a non-blank hash, so an enabled flag with no hash
        // leaves settings open.
        val incomingLockEnabled =
            data.security?.settingsLockEnabled == true &&
                !data.security.settingsLockHash.isNullOrBlank()
        val incomingLockHash = data.security?.settingsLockHash
        val lockActivatedNow = incomingLockEnabled && !lastKnownLockEnabled
        val hashChangedOnActiveLock = incomingLockEnabled &&
            incomingLockHash != null &&
            incomingLockHash != lastKnownLockHash
        // An earlier unlock survives a refresh only if the lock was already on and its hash is
        // unchanged; turning the lock on or changing the PIN locks settings again.
        val preserveUnlockedSession =
            incomingLockEnabled &&
                previous.settingsUnlocked &&
                !lockActivatedNow &&
                !hashChangedOnActiveLock

        // These must be updated after the comparisons above, since those compare against the
        // values from the previous panel.
        lastKnownLockEnabled = incomingLockEnabled
        // The hash is forgotten while the lock is off, so re-enabling it with the same hash still
        // counts as newly activated.
        lastKnownLockHash = if (incomingLockEnabled) incomingLockHash else null

        val settingsUnlockStateForNewPanel =
            when {
                !incomingLockEnabled -> true
                preserveUnlockedSession -> true
                else -> false
            }

        // Loading and error flags are touched only for a user refresh, so a background apply does
        // not clear a refresh in progress.
        var updated = previous.copy(
            isPanelLoading = if (fromUserRefresh) false else previous.isPanelLoading,
            panelError = if (fromUserRefresh) null else previous.panelError,
            serverBranding = data.branding,
            panelSecurity = data.security,
            launcherBlocked = blocked,
            blockMessage = data.security?.blockMessage?.takeIf { it.isNotBlank() }
                ?: "Este launcher foi desativado pelo administrador.",
            renewal = data.renewal,
            dnsServers = data.dnsServers ?: emptyList(),
            apps = data.apps ?: emptyList(),
            settingsUnlocked = settingsUnlockStateForNewPanel,
            deviceId = configRepository.getDeviceId()
        )

        if (blocked) {
            // Applied after the copy so the forced route and closed screens win over the preserved
            // previous state.
            updated = enforceBlockedUi(updated)
        }

        // Configurações bloqueadas por PIN: mantém a rota e abre a entrada do PIN.
        if (incomingLockEnabled &&
            !settingsUnlockStateForNewPanel &&
            updated.selectedRoute == "settings"
        ) {
            updated = updated.copy(
                showSettingsPinEntry = true,
                settingsSubScreen = SettingsSubScreen.MENU,
                settingsPinInput = "",
                settingsPinError = null
            )
        }

        // The state is written once, after all adjustments, so observers never see a half-applied
        // panel.
        _uiState.value = updated

        // Home content reloads when the launcher comes out of a block or on a user refresh; a
        // background apply with no change in block state loads nothing.
        if (!blocked && wasBlocked) {
            loadHomeTmdb()
            loadHomeTrending(data.dnsServers ?: emptyList())
        } else if (!blocked && fromUserRefresh) {
            loadHomeTmdb()
            loadHomeTrending(data.dnsServers ?: emptyList())
        }
    }

    private fun enforceBlockedUi(state: LauncherUiState): LauncherUiState {
        return state.copy(
            selectedRoute = "home",
            playerVisible = false,
            selectedDetail = null,
            liveTvSelectedCategoryId = null,
            liveTvCategories = emptyList(),
            liveTvChannels = emptyList(),
            settingsSubScreen = SettingsSubScreen.MENU,
            showSettingsPinEntry = false,
            guideFiltersExpanded = false,
            appsDrawerOpen = false
        )
    }

    /**
     * Usuário ainda não assinou / acesso IPTV e XUI inválidos: volta para a Home.
     */
    private fun enforceSubscriptionBlockedUi(state: LauncherUiState): LauncherUiState {
        return state.copy(
            selectedRoute = "home",
            playerVisible = false,
            selectedDetail = null,
            liveTvSelectedCategoryId = null,
            liveTvCategories = emptyList(),
            liveTvChannels = emptyList(),
            settingsSubScreen = SettingsSubScreen.MENU,
            showSettingsPinEntry = false,
            guideFiltersExpanded = false,
            appsDrawerOpen = false
        )
    }

    private fun loadHomeTmdb() {
        viewModelScope.launch {
            _uiState.update { it.copy(tmdbLoading = true) }
            val featured = tmdbRepository.getFeatured2026(limit = 4)
            _uiState.update { it.copy(featuredContent = featured, featuredIndex = 0, tmdbLoading = false) }
            // Without a session, releases come from TMDB; with one, they come from the server.
            if (_uiState.value.session == null) {
                loadTmdbLancamentos()
            } else {
                loadServerLancamentos()
            }
        }
    }

}
