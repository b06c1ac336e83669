/*
 * Holds the launcher's whole screen state in one StateFlow and drives it from panel config, the
 * IPTV session and user actions. At start it restores the language, device id and any saved
 * session, fetches the panel, and then polls in a loop that also rechecks the subscription
 * silently. Panel data decides the launcher block, the settings PIN lock and remote IPTV resets,
 * and subscription checks decide the subscription block. A generation counter discards check
 * results that finish after a newer check, a logout or a reset. Routes that need a session open a
 * login dialog first and resume the route after a successful login.
 */
package com.belbenix.launcherio2026.ui

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.launcherio2026.data.model.DnsServer
import com.belbenix.launcherio2026.data.model.InstalledAppInfo
import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.data.model.Movie
import com.belbenix.launcherio2026.data.model.PanelApp
import com.belbenix.launcherio2026.data.model.PanelData
import com.belbenix.launcherio2026.data.model.Series
import com.belbenix.launcherio2026.data.model.SeriesEpisode
import com.belbenix.launcherio2026.data.model.SessionCheckResult
import com.belbenix.launcherio2026.data.repository.ConfigRepository
import com.belbenix.launcherio2026.data.repository.TmdbRepository
import com.belbenix.launcherio2026.data.repository.XtreamRepository
import com.belbenix.launcherio2026.data.session.SessionManager
import com.belbenix.launcherio2026.data.session.XtreamSession
import com.belbenix.launcherio2026.ui.localization.AppLanguage
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.localization.SettingsSubScreen
import com.belbenix.launcherio2026.ui.model.ContentSelection
import com.belbenix.launcherio2026.ui.model.HomeLancamentoItem
import com.belbenix.launcherio2026.ui.model.SearchResultItem
import com.belbenix.launcherio2026.ui.model.SearchResultKind
import com.belbenix.launcherio2026.util.AppLauncher
import com.belbenix.launcherio2026.util.CacheCleaner
import com.belbenix.launcherio2026.util.DeviceIdManager
import com.belbenix.launcherio2026.util.HashUtil
import com.belbenix.launcherio2026.util.InstalledAppsProvider
import com.belbenix.launcherio2026.util.IptvResetBroadcaster
import com.belbenix.launcherio2026.util.LocaleManager
import com.belbenix.launcherio2026.util.PlayerLauncher
import com.belbenix.launcherio2026.util.StreamUrlBuilder
import com.belbenix.launcherio2026.util.SystemSettingsLauncher
import com.belbenix.launcherio2026.util.XtreamAccountStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Walks the ContextWrapper chain from this context through each baseContext and returns the first
 * ComponentActivity. It returns null when the chain ends at a context that is not a wrapper.
 */
private fun Context.findActivity(): ComponentActivity? {
    var ctx: Context? = this
    while (ctx != null) {
        if (ctx is ComponentActivity) return ctx
        ctx = (ctx as? ContextWrapper)?.baseContext
    }
    return null
}

class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    private val configRepository = ConfigRepository(application)
    /**
     * Public so the top-level helpers fillSearchResults and selectContent can query the catalogue
     * through this model.
     */
    val xtreamRepository = XtreamRepository()
    /**
     * Public for the top-level selectContent helper, which fetches movie and TV details by title.
     */
    val tmdbRepository = TmdbRepository()
    private val sessionManager = SessionManager(application)

    // Estado da UI
    val _uiState = MutableStateFlow(LauncherUiState())
    /**
     * The mutable _uiState is public as well, because the top-level selectContent helper writes to
     * it directly. The UI collects this read-only view.
     */
    val uiState: StateFlow<LauncherUiState> = _uiState.asStateFlow()

    // Routes that need a logged-in session; assigned during initialization.
    private val authRoutes = setOf("live", "movies", "series", "kids", "music")

    /**
     * Kept so startPanelPolling can cancel an earlier loop before starting another, and so
     * onCleared can stop it.
     */
    private var panelPollJob: Job? = null
    /**
     * The lock flag and hash from the last applied panel. applyPanelData compares incoming values
     * against them to tell whether the PIN lock was just switched on or its hash changed.
     */
    private var lastKnownLockEnabled = false
    private var lastKnownLockHash: String? = null
    // Quando true, o preview de TV ao vivo foi pausado para abrir o player fullscreen.
    private var pausedPreviewForFullscreen = false
    /**
     * Set by navigateWithCategory, then read and cleared by the next loadRouteContent to pick a
     * matching category. dismissLogin also clears it.
     */
    private var pendingCategoryKeywords: List<String>? = null
    /**
     * Incremented at the start of every subscription check and by invalidateSubscriptionChecks. A
     * check applies its result only while the counter still equals the value it took when it
     * started.
     */
    private var subscriptionCheckGeneration = 0

    companion object {
        /**
         * The interval is 1.5 s while an IPTV session exists and 5 s otherwise, so panel changes
         * such as a remote IPTV reset reach a logged-in device within about 1.5 s.
         */
        private const val PANEL_POLL_INTERVAL_IPTV_MS = 1_500L
        private const val PANEL_POLL_INTERVAL_MS = 5_000L
    }

    /**
     * Language and device id go into the state first. A saved session is then restored before the
     * panel fetch, so panel handling and polling already see it. Polling starts last, and because
     * each pass waits before syncing, the first poll runs one interval after startup.
     */
    init {
        val savedLanguage = LocaleManager.getSavedLanguage(application)
        _uiState.update {
            it.copy(
                appLanguage = savedLanguage,
                deviceId = configRepository.getDeviceId(),
                deviceDisplayCode = DeviceIdManager.getDisplayCode(getApplication()),
            )
        }
        sessionManager.getSession()?.let { savedSession ->
            _uiState.update {
                it.copy(
                    session = savedSession,
                    activeDnsName = savedSession.serverName,
                )
            }
            // The restored session is shown at once and rechecked with the loading indicator. The
            // UI does not wait for this check before using the session.
            viewModelScope.launch { validateSubscriptionInternal(showLoading = true) }
        }
        refreshPanel()
        startPanelPolling()
    }

    override fun onCleared() {
        panelPollJob?.cancel()
        super.onCleared()
    }

    /**
     * Only one polling coroutine runs at a time. The interval is chosen again on every pass, so
     * logging in or out changes the rate from the next wait onward.
     */
    private fun startPanelPolling() {
        panelPollJob?.cancel()
        panelPollJob = viewModelScope.launch {
            while (isActive) {
                // Poll more often while an IPTV session is present.
                val hasIptv = sessionManager.isLoggedIn() || _uiState.value.session != null
                delay(if (hasIptv) PANEL_POLL_INTERVAL_IPTV_MS else PANEL_POLL_INTERVAL_MS)
                syncPanelAndSubscription()
            }
        }
    }

    private suspend fun syncPanelAndSubscription() {
        // A cached copy is accepted when the fetch fails. A complete failure is ignored here and
        // leaves the current state untouched.
        val configResult = configRepository.fetchConfig(allowCacheFallback = true)
        configResult.onSuccess { data ->
            applyPanelData(data, fromUserRefresh = false)
        }
        // The state is read after applyPanelData, so a block or IPTV reset carried by this same
        // config already stops the check.
        val current = _uiState.value
        if (current.session == null || current.launcherBlocked || isIptvLogoutPending()) return
        validateSubscriptionInternal(showLoading = false)
    }

    /** Silent panel + subscription refresh. */
    fun refreshPanelSilently() {
        viewModelScope.launch { syncPanelAndSubscription() }
    }

    /**
     * User-triggered recheck that shows the loading indicator.
     */
    fun refreshSubscription() {
        viewModelScope.launch { validateSubscriptionInternal(showLoading = true) }
    }

    /** Silent subscription recheck without the loading indicator. */
    fun validateSubscriptionSilently() {
        if (isIptvLogoutPending()) return
        viewModelScope.launch { validateSubscriptionInternal(showLoading = false) }
    }

    /**
     * Uses the session from the state, or else the stored one, and returns when neither exists or
     * an IPTV reset is pending. The generation is taken before the network call. Example: check A
     * takes 3, then check B starts and takes 4; when A returns, 3 != 4, so A is dropped and only
     * B's result is applied.
     */
    private suspend fun validateSubscriptionInternal(showLoading: Boolean) {
        if (isIptvLogoutPending()) return
        val session = _uiState.value.session ?: sessionManager.getSession() ?: return
        subscriptionCheckGeneration++
        val generation = subscriptionCheckGeneration
        if (showLoading) {
            _uiState.update { it.copy(isSubscriptionChecking = true) }
        }
        val result: SessionCheckResult = xtreamRepository.checkSession(session)
        // A newer check has started since this one; drop the stale result.
        if (generation != subscriptionCheckGeneration) return
        // The session may have been cleared while the check was in flight; the result is then
        // discarded and only a loading flag set above is cleared.
        if (_uiState.value.session == null && sessionManager.getSession() == null) {
            _uiState.update {
                it.copy(
                    isSubscriptionChecking = false,
                )
            }
            return
        }
        applySubscriptionCheckResult(result, generation)
    }

    private fun applySubscriptionCheckResult(
        result: SessionCheckResult,
        generation: Int
    ) {
        // Repeats the caller's generation test, so any result older than the latest check or a
        // logout leaves the state unchanged.
        if (generation != subscriptionCheckGeneration) return

        when (val status = result.accountStatus) {
            is XtreamAccountStatus.Valid -> {
                // A session returned by the check replaces the current one. When the returned
                // session is null, the current session is kept.
                val newSession = result.session ?: _uiState.value.session
                newSession?.let {
                    sessionManager.saveSession(it)
                    xtreamRepository.bindSession(it)
                }
                // Read before the update below clears subscriptionBlocked, because afterwards
                // there is no way to tell that the user had been blocked.
                val wasBlocked = _uiState.value.subscriptionBlocked
                val currentRoute = _uiState.value.selectedRoute
                _uiState.update { state ->
                    state.copy(
                        subscriptionBlocked = false,
                        subscriptionBlockMessage = "",
                        isSubscriptionChecking = false,
                        activeDnsName = newSession?.serverName,
                        session = newSession
                    )
                }
                loadServerLancamentos()
                loadHomeTrending(_uiState.value.dnsServers)
                // Route content is reloaded only when the user was blocked before this check, is
                // on a route that needs a session, and a session exists.
                if (wasBlocked && currentRoute in authRoutes && newSession != null) {
                    loadRouteContent(currentRoute)
                }
            }
            is XtreamAccountStatus.Invalid -> {
                // An invalid account with no session at all does not count as a block. Only the
                // block and loading flags are cleared.
                val activeSession = _uiState.value.session ?: sessionManager.getSession()
                if (activeSession == null) {
                    _uiState.update { state ->
                        state.copy(
                            subscriptionBlocked = false,
                            subscriptionBlockMessage = "",
                            isSubscriptionChecking = false
                        )
                    }
                    return
                }

                // The session stays stored and bound while the account is invalid. Later silent
                // checks can therefore still run and lift the block without a new login, and
                // handleBackPress swallows back presses because the session is non-null.
                sessionManager.saveSession(activeSession)
                xtreamRepository.bindSession(activeSession)
                _uiState.update { state ->
                    enforceSubscriptionBlockedUi(
                        state.copy(
                            subscriptionBlocked = true,
                            subscriptionBlockMessage = status.message,
                            isSubscriptionChecking = false,
                            activeDnsName = activeSession.serverName,
                            session = activeSession
                        )
                    )
                }
            }
        }
    }

    /**
     * User-driven fetch that also registers the device, showing loading and error flags. A failure
     * only records the message and keeps the previous panel data in the state.
     */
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

    /**
     * The remote IPTV reset runs before `previous` is read, because the reset clears the session
     * by rewriting _uiState. Reading `previous` after it keeps that cleared session from being
     * overwritten by the copy below.
     */
    private fun applyPanelData(data: PanelData, fromUserRefresh: Boolean) {
        // Aplica o reset remoto do IPTV ANTES de atualizar qualquer estado.
        val iptvNonce = data.security?.iptvResetNonce ?: 0
        // A missing security block or a nonce of 0 never triggers a reset. Example: nonce 5 with
        // ack 4 resets and stores ack 5, and a later config still carrying 5 is then ignored.
        if (iptvNonce > sessionManager.iptvResetAck) {
            applyRemoteIptvReset(iptvNonce)
        }

        val blocked = data.security?.launcherBlocked == true
        val previous = _uiState.value
        val wasBlocked = previous.launcherBlocked

        val incomingLockEnabled =
            data.security?.settingsLockEnabled == true &&
                !data.security.settingsLockHash.isNullOrBlank()
        val incomingLockHash = data.security?.settingsLockHash
        // Example: the last panel had no lock and this one enables it with hash H, so the lock
        // counts as just activated and settings lock again. A later poll with the same H keeps an
        // unlocked settings session. A new hash H2 locks settings again.
        val lockActivatedNow = incomingLockEnabled && !lastKnownLockEnabled
        val hashChangedOnActiveLock = incomingLockEnabled &&
            incomingLockHash != null &&
            incomingLockHash != lastKnownLockHash
        val preserveUnlockedSession =
            incomingLockEnabled &&
                previous.settingsUnlocked &&
                !lockActivatedNow &&
                !hashChangedOnActiveLock

        lastKnownLockEnabled = incomingLockEnabled
        // With the lock off, the stored hash is cleared. Switching the lock back on then counts
        // both as an activation and as a hash change.
        lastKnownLockHash = if (incomingLockEnabled) incomingLockHash else null

        // Without a lock, settings count as unlocked. With a lock, an earlier unlock survives only
        // when the lock was already on with the same hash.
        val settingsUnlockStateForNewPanel =
            when {
                !incomingLockEnabled -> true
                preserveUnlockedSession -> true
                else -> false
            }

        var updated = previous.copy(
            isPanelLoading = if (fromUserRefresh) false else previous.isPanelLoading,
            panelError = if (fromUserRefresh) null else previous.panelError,
            branding = data.branding,
            panelSecurity = data.security,
            launcherBlocked = blocked,
            blockMessage = data.security?.blockMessage?.takeIf { it.isNotBlank() }
                ?: "Este launcher foi desativado pelo administrador.",
            renewalContact = data.renewal,
            dnsServers = data.dnsServers ?: emptyList(),
            panelApps = data.apps ?: emptyList(),
            settingsUnlocked = settingsUnlockStateForNewPanel,
            deviceId = configRepository.getDeviceId()
        )

        // A launcher block sends the route home and empties the category and live lists. This is
        // applied on top of the new panel values.
        if (blocked) {
            updated = enforceBlockedUi(updated)
        }

        // Configurações bloqueadas por PIN: mantém a rota e abre a entrada do PIN.
        if (incomingLockEnabled &&
            !settingsUnlockStateForNewPanel &&
            updated.selectedRoute == "settings"
        ) {
            updated = updated.copy(
                showSettingsLockDialog = true,
                settingsSubScreen = SettingsSubScreen.MENU,
                settingsLockInput = "",
                settingsLockError = null
            )
        }

        // Written in one assignment, so collectors see the whole panel change at once rather than
        // field by field.
        _uiState.value = updated

        // Home rows reload when a block has just been lifted or after a user refresh. A background
        // poll of a launcher that was already unblocked does not reload them.
        if (!blocked && wasBlocked) {
            loadHomeTmdb()
            loadHomeTrending(data.dnsServers ?: emptyList())
        } else if (!blocked && fromUserRefresh) {
            loadHomeTmdb()
            loadHomeTrending(data.dnsServers ?: emptyList())
        }
    }

    /**
     * Resets the route to home and drops categories, live streams, the selected category and any
     * open settings sub screen or PIN dialog. The movie and series lists are kept.
     */
    private fun enforceBlockedUi(state: LauncherUiState): LauncherUiState {
        return state.copy(
            selectedRoute = "home",
            selectedCategoryId = null,
            categories = emptyList(),
            liveStreams = emptyList(),
            settingsSubScreen = SettingsSubScreen.MENU,
            showSettingsLockDialog = false,
        )
    }

    /**
     * Usuário ainda não assinou / acesso IPTV e XUI inválidos: volta para a Home.
     */
    private fun enforceSubscriptionBlockedUi(state: LauncherUiState): LauncherUiState {
        // Produces the same state as enforceBlockedUi, here for the subscription block.
        return state.copy(
            selectedRoute = "home",
            selectedCategoryId = null,
            categories = emptyList(),
            liveStreams = emptyList(),
            settingsSubScreen = SettingsSubScreen.MENU,
            showSettingsLockDialog = false,
        )
    }

    /**
     * Loads up to 4 featured TMDB items and moves the carousel back to the first. The session is
     * read only after that fetch, so a login completed meanwhile picks the server release row
     * instead of the TMDB one.
     */
    private fun loadHomeTmdb() {
        viewModelScope.launch {
            _uiState.update { it.copy(isTmdbHomeLoading = true) }
            val featured = tmdbRepository.getFeatured2026(limit = 4)
            _uiState.update { it.copy(featuredItems = featured, featuredIndex = 0, isTmdbHomeLoading = false) }
            if (_uiState.value.session == null) {
                loadTmdbLancamentos()
            } else {
                loadServerLancamentos()
            }
        }
    }

    /** Busca lançamentos do TMDB e define em [_uiState.lancamentos]. */
    private fun loadTmdbLancamentos() {
        // Up to 15 TMDB items, used for the home row when no IPTV session exists, including right
        // after clearIptvSessionState.
        viewModelScope.launch {
            _uiState.update { it.copy(isLancamentosLoading = true) }
            val items = tmdbRepository.getLancamentos(limit = 15).map {
                HomeLancamentoItem.FromTmdb(it)
            }
            _uiState.update { it.copy(
                lancamentos = items,
                isLancamentosLoading = false,
            ) }
        }
    }

    /** Carrega lançamentos do servidor Xtream (filmes + séries mesclados, ordenados por recência). */
    private fun loadServerLancamentos() {
        // Without a bound session nothing is launched and isLancamentosLoading is left as it was.
        val session = _uiState.value.session ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isLancamentosLoading = true) }
            // Binds the session captured above before the two catalogue calls inside this
            // coroutine.
            xtreamRepository.bindSession(session)
            // A failure in either call produces an empty row rather than an error, and the loading
            // flag is still cleared.
            val items = runCatching {
                val movies = xtreamRepository.getLancamentosMovies(limit = 15)
                val series = xtreamRepository.getLancamentosSeries(limit = 15)
                // Merge by recency using fields available on the base models
                val merged = mutableListOf<Pair<Long, HomeLancamentoItem>>()
                for (m in movies) {
                    // Timestamps arrive as strings, and missing or unparsable ones become 0 and
                    // sort last. Example: a movie added at "1700000000" and a series modified at
                    // "1700000500" put the series first. Up to 30 candidates are cut to the newest
                    // 20.
                    val ts = m.added?.toLongOrNull() ?: 0L
                    merged.add(ts to HomeLancamentoItem.FromMovie(m))
                }
                for (s in series) {
                    val ts = s.lastModified?.toLongOrNull() ?: 0L
                    merged.add(ts to HomeLancamentoItem.FromSeries(s))
                }
                merged.sortedByDescending { it.first }.map { it.second }.take(20)
            }.getOrDefault(emptyList())
            _uiState.update { it.copy(
                lancamentos = items,
                isLancamentosLoading = false,
            ) }
        }
    }

    /** Define o índice do item em destaque. */
    fun setFeaturedIndex(index: Int) {
        // The index is stored as given and is not checked against featuredItems.
        _uiState.update { it.copy(featuredIndex = index) }
    }

    /** Carrega trending home: prefere catálogo Xtream do servidor, fallback para server list. */
    private fun loadHomeTrending(servers: List<DnsServer>) {
        // With a session, trending holds the first 12 VOD streams from the server, or nothing when
        // the call fails; without a session it is empty. The DNS name shown is the session's
        // server, or else the first panel server by name.
        viewModelScope.launch {
            val session = _uiState.value.session
            val xtreamTrending = if (session != null) {
                xtreamRepository.bindSession(session)
                runCatching {
                    xtreamRepository.getVodStreams().take(12)
                }.getOrNull().orEmpty()
            } else emptyList()

            // Sorted by name, so a server named "Alpha" becomes the fallback name before "Beta"
            // whatever the panel order.
            val servers = servers.sortedBy { it.name }
            val serverName = session?.serverName ?: servers.firstOrNull()?.name

            _uiState.update { it.copy(
                trendingMovies = xtreamTrending,
                activeDnsName = serverName,
            ) }
        }
    }

    /** Stores the pending category keywords and navigates to the route. */
    fun navigateWithCategory(route: String, categoryKeywords: List<String>) {
        // The keywords survive a login detour: after submitLogin succeeds, its loadRouteContent
        // consumes them, while dismissLogin drops them.
        pendingCategoryKeywords = categoryKeywords
        navigate(route)
    }

    fun navigate(route: String) {
        val currentState = _uiState.value
        // Nothing happens at all while the launcher or the subscription is blocked.
        if (currentState.launcherBlocked || currentState.subscriptionBlocked) return

        // settingsUnlocked is reset by applyPanelData when the lock is activated or its hash
        // changes, so a PIN entered earlier no longer counts. The route itself is not changed
        // here.
        if (route == "settings" && isSettingsLocked() && !_uiState.value.settingsUnlocked) {
            _uiState.update {
                it.copy(
                    showSettingsLockDialog = true,
                    settingsLockInput = "",
                    settingsLockError = null
                )
            }
            return
        }

        // Without a session, auth routes open the login dialog and remember the route in
        // loginPendingRoute; with no DNS servers, only an error is shown because login cannot proceed.
        if (route in authRoutes && _uiState.value.session == null) {
            if (_uiState.value.dnsServers.isEmpty()) {
                // The route is still set, so the error appears on the screen the user picked.
                _uiState.update { it.copy(selectedRoute = route, contentError = "Nenhum DNS cadastrado no painel. Configure em panel.example/launcher") }
                return
            }
            _uiState.update {
                // Credentials and old errors are cleared every time the login dialog opens for a
                // route.
                it.copy(selectedRoute = route, showLoginDialog = true, loginPendingRoute = route, loginUsername = "", loginPassword = "", loginError = null, contentError = null)
            }
            return
        }

        _uiState.update {
            val settingsRoute = route == "settings"
            it.copy(
                selectedRoute = route,
                showLoginDialog = false,
                contentError = null,
                settingsSubScreen = if (settingsRoute) it.settingsSubScreen else SettingsSubScreen.MENU,
                settingsStatusMessage = if (settingsRoute) it.settingsStatusMessage else null
            )
        }

        if (route in authRoutes) {
            loadRouteContent(route)
        }

        if (route == "apps") {
            loadInstalledApps()
        }
    }

    /**
     * Same rule as incomingLockEnabled in applyPanelData, applied to the stored panelSecurity. No
     * panel data means unlocked.
     */
    private fun isSettingsLocked(): Boolean {
        val security = _uiState.value.panelSecurity ?: return false
        return security.settingsLockEnabled && !security.settingsLockHash.isNullOrBlank()
    }

    fun updateSettingsLockInput(value: String) {
        _uiState.update { it.copy(settingsLockInput = value, settingsLockError = null) }
    }

    fun dismissSettingsLockDialog() {
        _uiState.update {
            it.copy(
                showSettingsLockDialog = false,
                settingsLockInput = "",
                settingsLockError = null
            )
        }
    }

    /**
     * The trimmed input is passed through HashUtil.sha256 and must equal the panel's
     * settingsLockHash exactly as a string. A match unlocks settings until the lock is
     * re-activated or its hash changes, and opens the settings menu.
     */
    fun submitSettingsLockPassword() {
        val state = _uiState.value
        val password = state.settingsLockInput.trim()
        if (password.isEmpty()) {
            _uiState.update { it.copy(settingsLockError = AppStrings.forLanguage(state.appLanguage).loginErrorEmpty) }
            return
        }
        val expectedHash = state.panelSecurity?.settingsLockHash
        if (expectedHash != null && HashUtil.sha256(password) == expectedHash) {
            _uiState.update {
                it.copy(
                    selectedRoute = "settings",
                    settingsSubScreen = SettingsSubScreen.MENU,
                    settingsStatusMessage = null,
                    settingsUnlocked = true,
                    showSettingsLockDialog = false,
                    settingsLockInput = "",
                    settingsLockError = null
                )
            }
        } else {
            _uiState.update {
                it.copy(settingsLockError = AppStrings.forLanguage(state.appLanguage).settingsLockError)
            }
        }
    }

    /**
     * Public so the LoadInstalledApps wrapper can call it. The provider is called in
     * viewModelScope without switching dispatchers.
     */
    fun loadInstalledApps() {
        viewModelScope.launch {
            _uiState.update { it.copy(installedAppsLoading = true) }
            val apps = InstalledAppsProvider.getInstalledApps(getApplication())
            _uiState.update { it.copy(installedApps = apps, installedAppsLoading = false) }
        }
    }

    fun launchInstalledApp(context: Context, packageName: String) {
        AppLauncher.launchInstalledApp(context, packageName)
    }

    fun updateLoginUsername(value: String) {
        _uiState.update { it.copy(loginUsername = value, loginError = null) }
    }

    fun updateLoginPassword(value: String) {
        _uiState.update { it.copy(loginPassword = value, loginError = null) }
    }

    /**
     * Also drops pending category keywords and sends the route home. The dialog had already set
     * selectedRoute to the auth route when it opened.
     */
    fun dismissLogin() {
        pendingCategoryKeywords = null
        _uiState.update { it.copy(showLoginDialog = false, loginPendingRoute = null, loginError = null, selectedRoute = "home") }
    }

    fun submitLogin() {
        // This snapshot is taken when the user submits, so the DNS list and pending route used
        // after login are the ones seen at that moment.
        val state = _uiState.value
        val username = state.loginUsername.trim()
        val password = state.loginPassword.trim()
        // Empty fields after trimming fail locally with a localized message and make no network
        // call.
        if (username.isEmpty() || password.isEmpty()) {
            val message = AppStrings.forLanguage(state.appLanguage).loginErrorEmpty
            _uiState.update {
                it.copy(
                    loginError = message
                )
            }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoginLoading = true, loginError = null) }
            // loginWithServers is given the panel's whole DNS list. A failure with no message
            // falls back to "Login falhou".
            xtreamRepository.loginWithServers(state.dnsServers, username, password).fold(
                onSuccess = { session ->
                    sessionManager.saveSession(session)
                    val pending = state.loginPendingRoute ?: "movies"
                    _uiState.update {
                        it.copy(
                            isLoginLoading = false,
                            session = session,
                            activeDnsName = session.serverName,
                            showLoginDialog = false,
                            loginPendingRoute = null,
                            loginPassword = "",
                            selectedRoute = pending
                        )
                    }
                    loadRouteContent(pending)
                    loadHomeTrending(state.dnsServers)
                    loadServerLancamentos()
                },
                onFailure = { err ->
                    _uiState.update {
                        it.copy(
                            isLoginLoading = false,
                            loginError = err.message ?: "Login falhou"
                        )
                    }
                }
            )
        }
    }

    fun logout() {
        // Logout and the remote reset share clearIptvSessionState, so both clear the same state.
        clearIptvSessionState()
    }

    // A reset nonce newer than the last acknowledged one forces a logout.
    private fun applyRemoteIptvReset(panelNonce: Int) {
        // The ack is stored before clearing, so isIptvLogoutPending turns false again and later
        // polls and checks can run. Invalidating also drops any subscription check already in
        // flight.
        if (panelNonce <= 0) return
        if (panelNonce <= sessionManager.iptvResetAck) return
        sessionManager.iptvResetAck = panelNonce
        invalidateSubscriptionChecks()
        clearIptvSessionState()
    }

    /**
     * Compares the nonce in the panel data already held in the state with the acknowledged one.
     * Subscription checks are skipped while it is ahead.
     */
    private fun isIptvLogoutPending(): Boolean {
        val nonce = _uiState.value.panelSecurity?.iptvResetNonce ?: 0
        return nonce > sessionManager.iptvResetAck
    }

    private fun invalidateSubscriptionChecks() {
        subscriptionCheckGeneration++
    }

    /**
     * In-flight checks are invalidated first, so none can restore the session once it is cleared.
     * Then storage and the repository are cleared, the reset is broadcast, every session-derived
     * part of the state is reset, and TMDB releases are loaded for the logged-out home screen.
     */
    private fun clearIptvSessionState() {
        invalidateSubscriptionChecks()
        sessionManager.clearSession()
        xtreamRepository.clearActiveSession()
        IptvResetBroadcaster.send(getApplication())
        _uiState.update {
            it.copy(
                session = null,
                activeDnsName = null,
                showLoginDialog = false,
                loginPassword = "",
                loginError = null,
                loginPendingRoute = null,
                movies = emptyList(),
                seriesList = emptyList(),
                liveStreams = emptyList(),
                categories = emptyList(),
                selectedRoute = "home",
                selectedContent = null,
                selectedCategoryId = null,
                lancamentos = emptyList(),
                settingsSubScreen = SettingsSubScreen.MENU
            )
        }
        loadTmdbLancamentos()
    }

    fun openSettingsSubScreen(screen: SettingsSubScreen) {
        _uiState.update { it.copy(settingsSubScreen = screen, settingsStatusMessage = null) }
    }

    fun closeSettingsSubScreen() {
        _uiState.update { it.copy(settingsSubScreen = SettingsSubScreen.MENU) }
    }

    fun clearCacheAndDisconnect(context: Context) {
        CacheCleaner.clearAppCache(context)
        logout()
        // Set after logout, which sends the route home and resets the sub screen to MENU: the route
        // returns to settings so the confirmation is visible.
        _uiState.update {
            it.copy(
                selectedRoute = "settings",
                settingsSubScreen = SettingsSubScreen.MENU,
                settingsStatusMessage = AppStrings.forLanguage(it.appLanguage).cacheCleared
            )
        }
    }

    fun setAppLanguage(context: Context, language: AppLanguage) {
        // Picking the current language is a no-op. The choice is saved before the activity is
        // recreated, so the recreated activity can read it. Without an activity in the context
        // chain, only the state changes.
        if (language == _uiState.value.appLanguage) return
        LocaleManager.saveLanguage(context, language)
        _uiState.update { it.copy(appLanguage = language) }
        findActivity(context)?.recreate()
    }

    private fun findActivity(context: Context): ComponentActivity? = context.findActivity()

    /**
     * TMDB releases carry no stream, so they only open the movies route, which asks for login when
     * there is no session. Server items play directly or open series details.
     */
    fun onLancamentoClick(context: Context, item: HomeLancamentoItem) {
        when (item) {
            is HomeLancamentoItem.FromTmdb -> navigate("movies")
            is HomeLancamentoItem.FromMovie -> playMovie(context, item.movie)
            is HomeLancamentoItem.FromSeries -> openSeries(item.series)
        }
    }

    private fun playMovie(context: Context, movie: Movie) {
        // Returns without a session or a stream id. The title falls back to "Filme".
        val session = _uiState.value.session ?: return
        val streamId = movie.streamId ?: return
        val url = StreamUrlBuilder.movieUrls(
            streamBase = session.streamBaseUrl,
            user = session.username,
            pass = session.password,
            streamId = streamId,
            containerExtension = movie.containerExtension,
            directSource = movie.directSource
        )
        PlayerLauncher.play(context, url, movie.name ?: "Filme")
    }

    private fun openSeries(series: Series) {
        selectContent(
            ContentSelection.SeriesItem(
                series = series
            )
        )
    }

    fun selectCategory(categoryId: String?) {
        // Clears the live preview and its EPG up front so the old stream's details are not
        // shown against the new category while loading.
        _uiState.update {
            it.copy(
                selectedCategoryId = categoryId,
                contentLoading = true,
                previewLiveStream = null,
                liveEpgItems = emptyList(),
            )
        }

        viewModelScope.launch {
            try {
                // The route is read when the coroutine runs, after the update above, so a route
                // change in between decides which list is fetched. Unknown routes leave
                // contentLoading true.
                when (_uiState.value.selectedRoute) {
                    "live", "music" -> {
                        val streams = xtreamRepository.getLiveStreams(categoryId)
                        _uiState.update {
                            it.copy(
                                contentLoading = false,
                                liveStreams = streams
                            )
                        }
                    }
                    "movies", "kids" -> {
                        val streams = xtreamRepository.getVodStreams(categoryId)
                        _uiState.update {
                            it.copy(
                                contentLoading = false,
                                movies = streams
                            )
                        }
                    }
                    "series" -> {
                        val seriesItems = xtreamRepository.getSeries(categoryId)
                        _uiState.update {
                            it.copy(
                                contentLoading = false,
                                seriesList = seriesItems
                            )
                        }
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        contentLoading = false,
                        contentError = e.message
                    )
                }
            }
        }
    }

    /**
     * Sets the selection and the TMDB loading flag before the suspending helper runs, so the
     * detail view opens at once.
     */
    fun selectContent(selection: ContentSelection) {
        _uiState.update {
            it.copy(
                selectedContent = selection,
                isTmdbLoading = true
            )
        }

        viewModelScope.launch {
            try {
                // This call has two arguments, so it resolves to the top-level selectContent
                // helper rather than to this method. The helper fills the tab, seasons and TMDB
                // fields.
                selectContent(this@LauncherViewModel, selection)
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isTmdbLoading = false,
                        contentError = e.message
                    )
                }
            }
        }
    }

    fun closeContentDetail() {
        _uiState.update {
            it.copy(
                selectedContent = null,
                isTmdbLoading = false
            )
        }
    }

    /**
     * previewStreamUrls is left as it was. With previewLiveStream null, onLiveChannelClick still
     * treats the next click as a new preview.
     */
    fun clearLivePreview() {
        _uiState.update {
            it.copy(
                previewLiveStream = null,
                liveEpgItems = emptyList(),
                liveEpgLoading = false,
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
        // While a logged-in user is subscription-blocked, back presses are consumed and have no
        // effect.
        if (state.subscriptionBlocked && state.session != null) return true

        // Checks run from the topmost overlay down to the route, and one press closes only the
        // first match. Example: on settings with a sub screen and the search dialog open, the
        // first press closes search, the second returns to the settings menu, the third goes home,
        // and the fourth asks to exit.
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

        showExitConfirm()
        return true
    }

    /**
     * Unlike navigate("home"), this skips the block checks and also clears search and live preview
     * state.
     */
    private fun navigateToHome() {
        _uiState.update {
            it.copy(
                selectedRoute = "home",
                searchLoading = false,
                searchQuery = "",
                searchResults = emptyList(),
                previewLiveStream = null,
                liveEpgItems = emptyList(),
                liveEpgLoading = false,
                showExitConfirm = false
            )
        }
    }

    fun selectSeason(seasonNumber: Int) {
        // Ignored unless a series is currently selected; the season number is not checked against
        // the loaded seasons.
        val current = _uiState.value.selectedContent as? ContentSelection.SeriesItem ?: return
        _uiState.update {
            it.copy(selectedContent = current.copy(selectedSeason = seasonNumber))
        }
    }

    /**
     * Every state update first checks that the same series is still selected, so a late response
     * for a series the user has left is dropped. Example: season keys "2", "1" and "x" give
     * seasons 1 and 2 with season 1 selected.
     */
    suspend fun loadSeriesInfo(series: Series) {
        val seriesId = series.seriesId ?: return
        _uiState.update { state ->
            val current = state.selectedContent as? ContentSelection.SeriesItem ?: return@update state
            if (current.series?.seriesId != seriesId) return@update state
            state.copy(
                selectedContent = current.copy(isLoadingSeasons = true),
            )
        }
        try {
            val info = xtreamRepository.getSeriesInfo(seriesId)
            // Season keys arrive as strings; unparsable or non-positive ones are dropped.
            val episodes = info.episodes
                ?.mapKeys { (key, _) -> key.toIntOrNull() ?: 0 }
                ?.filterKeys { it > 0 }
                ?.toSortedMap()
                ?: emptyMap()
            val firstSeason = episodes.keys.minOrNull()
            _uiState.update { state ->
                val current = state.selectedContent as? ContentSelection.SeriesItem ?: return@update state
                if (current.series?.seriesId != seriesId) return@update state
                state.copy(
                    selectedContent = current.copy(
                        seasons = episodes,
                        selectedSeason = firstSeason,
                        isLoadingSeasons = false,
                    ),
                    tmdbOverview = state.tmdbOverview ?: info.info?.plot,
                )
            }
        } catch (_: Exception) {
            _uiState.update { state ->
                val current = state.selectedContent as? ContentSelection.SeriesItem ?: return@update state
                if (current.series?.seriesId != seriesId) return@update state
                state.copy(
                    selectedContent = current.copy(isLoadingSeasons = false),
                )
            }
        }
    }

    /**
     * Live playback uses the session's allowed output formats and stops if no URL is built. Movies
     * need a stream id. Series play the first episode of the selected season, or nothing when the
     * season has no episodes.
     */
    fun playSelectedContent(context: Context) {
        val session = _uiState.value.session ?: return
        val selected = _uiState.value.selectedContent ?: return
        val baseUrl = session.streamBaseUrl

        when (selected) {
            is ContentSelection.Live -> {
                val urls = buildLiveUrls(session, selected.stream)
                if (urls.isEmpty()) return
                PlayerLauncher.play(context, urls, title = selected.title)
            }

            is ContentSelection.MovieItem -> {
                val streamId = selected.movie.streamId ?: return
                val urls = StreamUrlBuilder.movieUrls(
                    baseUrl,
                    session.username,
                    session.password,
                    streamId,
                    selected.movie.containerExtension,
                    selected.movie.directSource,
                )
                PlayerLauncher.play(context, urls, title = selected.title)
            }

            is ContentSelection.SeriesItem -> {
                val episode = selected.episodesForSelectedSeason.firstOrNull() ?: return
                playEpisode(context, episode, selected.title)
            }
        }
    }

    fun playEpisode(context: Context, episode: SeriesEpisode, title: String) {
        val session = _uiState.value.session ?: return
        val episodeId = episode.id ?: return
        // custom_sid is passed as a direct source only when it starts with "http". The episode's
        // own title takes precedence over the series title.
        val urls = StreamUrlBuilder.seriesEpisodeUrls(
            session.streamBaseUrl,
            session.username,
            session.password,
            episodeId,
            episode.containerExtension,
            directSource = episode.custom_sid?.takeIf { it.startsWith("http") },
        )
        PlayerLauncher.play(context, urls, episode.title ?: title)
    }

    fun playLiveDirect(context: Context, stream: LiveStream) {
        playLiveFullscreen(context, stream)
    }

    /**
     * The first click on a channel previews it. A second click on the same channel, once its URLs
     * exist, opens fullscreen. Channels are matched by resolved stream id, and a channel without
     * one never counts as the same.
     */
    fun onLiveChannelClick(context: Context, stream: LiveStream) {
        val current = _uiState.value.previewLiveStream
        val sameChannel = current != null &&
            StreamUrlBuilder.resolveStreamId(current) != null &&
            StreamUrlBuilder.resolveStreamId(current) == StreamUrlBuilder.resolveStreamId(stream)
        if (sameChannel && _uiState.value.previewStreamUrls.isNotEmpty()) {
            playLiveFullscreen(context, stream)
        } else {
            selectLivePreview(stream)
        }
    }

    private fun buildLiveUrls(session: XtreamSession, stream: LiveStream): List<String> =
        StreamUrlBuilder.liveUrls(
            session.streamBaseUrl,
            session.username,
            session.password,
            stream,
            session.allowedOutputFormats,
        )

    /**
     * Does nothing without a session or a resolvable id. The EPG list is emptied and marked as
     * loading before the fetch.
     */
    private fun selectLivePreview(stream: LiveStream) {
        val session = _uiState.value.session ?: return
        val streamId = StreamUrlBuilder.resolveStreamId(stream) ?: return
        val urls = buildLiveUrls(session, stream)
        _uiState.update {
            it.copy(
                previewLiveStream = stream,
                previewStreamUrls = urls,
                liveEpgItems = emptyList(),
                liveEpgLoading = true,
            )
        }
        loadLiveEpg(streamId)
    }

    /**
     * The result is applied only if the preview still shows this stream id, so switching quickly
     * to another channel discards the older EPG. A failure only clears the loading flag.
     */
    private fun loadLiveEpg(streamId: Int) {
        viewModelScope.launch {
            try {
                val epg = xtreamRepository.getShortEpg(streamId)
                if (_uiState.value.previewLiveStream?.streamId == streamId) {
                    _uiState.update {
                        it.copy(liveEpgItems = epg, liveEpgLoading = false)
                    }
                }
            } catch (_: Exception) {
                if (_uiState.value.previewLiveStream?.streamId == streamId) {
                    _uiState.update {
                        it.copy(liveEpgLoading = false)
                    }
                }
            }
        }
    }

    /** Abre o canal em fullscreen via PlayerLauncher e marca o preview como pausado. */
    fun playLiveFullscreen(context: Context, stream: LiveStream) {
        val session = _uiState.value.session ?: return
        val urls = buildLiveUrls(session, stream)
        if (urls.isEmpty()) return

        val targetId = StreamUrlBuilder.resolveStreamId(stream)

        _uiState.update {
            it.copy(
                previewLiveStream = stream,
                previewStreamUrls = urls,
                livePreviewPaused = true,
                liveEpgItems = emptyList(),
                liveEpgLoading = true,
            )
        }
        if (targetId != null) loadLiveEpg(targetId)
        // Lets onReturnedFromFullscreen know it should clear livePreviewPaused. The preview was
        // set to this channel above, so after returning the same channel is shown.
        pausedPreviewForFullscreen = true

        PlayerLauncher.play(
            context, urls, stream.name ?: "Canal",
            contentId = StreamUrlBuilder.resolveStreamId(stream),
        )
    }

    /**
     * Chamado ao voltar do player fullscreen.
     * Sai do estado fullscreen do preview de TV ao vivo.
     */
    fun onReturnedFromFullscreen() {
        // Only a return after playLiveFullscreen clears livePreviewPaused; repeated calls do
        // nothing.
        if (pausedPreviewForFullscreen) {
            pausedPreviewForFullscreen = false
            _uiState.update { it.copy(livePreviewPaused = false) }
        }
    }

    /**
     * For each route, categories are fetched, the category best matching the keywords is chosen
     * (or else the first one), and that category's items are loaded. Keywords are read and cleared
     * before the coroutine starts, so they apply to this load only.
     */
    private fun loadRouteContent(route: String) {
        val session = _uiState.value.session ?: return
        xtreamRepository.bindSession(session)
        
        val targetKeywords = pendingCategoryKeywords
        pendingCategoryKeywords = null



        viewModelScope.launch {
            // The error is cleared on every load, so an error from a prior route cannot appear
            // next to the new list.
            _uiState.update {
                it.copy(
                    contentLoading = true,
                    contentError = null,
                )
            }

            // Unknown routes leave the state untouched after the loading flag is set.
            try {
                when (route) {
                    "live" -> {
                        val categories = xtreamRepository.getLiveCategories()
                        val bestId = xtreamRepository.findCategoryId(categories, targetKeywords ?: emptyList())
                        val selectedId = bestId ?: categories.firstOrNull()?.categoryId
                        val streams = xtreamRepository.getLiveStreams(selectedId)
                        // Each route replaces the two lists it does not use with empty lists, so
                        // only one of liveStreams, movies and seriesList is non-empty after a
                        // successful load.
                        _uiState.update {
                            it.copy(
                                contentLoading = false,
                                categories = categories,
                                selectedCategoryId = selectedId,
                                liveStreams = streams,
                                movies = emptyList(),
                                seriesList = emptyList()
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
                                contentLoading = false,
                                categories = categories,
                                selectedCategoryId = selectedId,
                                liveStreams = emptyList(),
                                movies = movies,
                                seriesList = emptyList()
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
                                contentLoading = false,
                                categories = categories,
                                selectedCategoryId = selectedId,
                                liveStreams = emptyList(),
                                movies = emptyList(),
                                seriesList = series
                            )
                        }
                    }

                    "kids" -> {
                        // kids uses VOD categories passed through filterKidsCategories, and music
                        // uses live categories passed through filterMusicCategories.
                        val categories = xtreamRepository.filterKidsCategories(xtreamRepository.getVodCategories())
                        val bestId = xtreamRepository.findCategoryId(categories, targetKeywords ?: emptyList())
                        val selectedId = bestId ?: categories.firstOrNull()?.categoryId
                        val movies = xtreamRepository.getVodStreams(selectedId)
                        _uiState.update {
                            it.copy(
                                contentLoading = false,
                                categories = categories,
                                selectedCategoryId = selectedId,
                                liveStreams = emptyList(),
                                movies = movies,
                                seriesList = emptyList()
                            )
                        }
                    }

                    "music" -> {
                        val categories = xtreamRepository.filterMusicCategories(xtreamRepository.getLiveCategories())
                        // Music ignores any pending keywords and always takes the first filtered
                        // category.
                        val selectedId = categories.firstOrNull()?.categoryId
                        val streams = xtreamRepository.getLiveStreams(selectedId)
                        _uiState.update {
                            it.copy(
                                contentLoading = false,
                                categories = categories,
                                selectedCategoryId = selectedId,
                                liveStreams = streams,
                                movies = emptyList(),
                                seriesList = emptyList()
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        contentLoading = false,
                        contentError = e.message
                    )
                }
            }
        }
    }

    fun onAppClick(context: Context, app: PanelApp) {
        // Launched in viewModelScope because launchPanelApp suspends.
        viewModelScope.launch {
            launchPanelApp(context, app)
        }
    }

    /**
     * Every opening starts from an empty query, no results and no error.
     */
    fun openSearchDialog() {
        _uiState.update {
            it.copy(
                showSearchDialog = true,
                searchQuery = "",
                searchResults = emptyList(),
                searchLoading = false,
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
                searchLoading = false,
                searchError = null,
            )
        }
    }

    fun updateSearchQuery(value: String) {
        _uiState.update { it.copy(searchQuery = value, searchError = null) }
    }

    fun executeSearch() {
        val query = _uiState.value.searchQuery.trim()
        // The query is trimmed first. Example: " a " becomes "a" and is refused with the localized
        // minimum-length message, while "ab" runs.
        if (query.length < 2) {
            _uiState.update { it.copy(searchError = AppStrings.forLanguage(it.appLanguage).searchMinChars) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(searchLoading = true, searchError = null) }
            try {
                // Results replace the list only on success. An exception keeps the old results and
                // sets searchError.
                val results = buildSearchResults(query)
                _uiState.update { it.copy(searchLoading = false, searchResults = results) }
            } catch (e: Exception) {
                _uiState.update { it.copy(searchLoading = false, searchError = e.message) }
            }
        }
    }

    /**
     * The dialog closes first. An item whose payload for its kind is null does nothing, and live
     * items go straight to fullscreen instead of the preview.
     */
    fun onSearchResultClick(context: Context, item: SearchResultItem) {
        dismissSearchDialog()
        when (item.kind) {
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
        // Only Wi-Fi closes the network dialog before opening system settings.
        dismissNetworkDialog()
        SystemSettingsLauncher.openWifiSettings(context)
    }

    fun openBluetoothSettings(context: Context) {
        SystemSettingsLauncher.openBluetoothSettings(context)
    }

    fun openSystemSettings(context: Context) {
        SystemSettingsLauncher.openDeviceSettings(context)
    }

    /**
     * Searches in a fixed order: panel apps, installed apps, then the loaded movie, series and
     * live lists (12 each). The server is searched through fillSearchResults only when a session
     * exists and fewer than 8 hits were found. Example: 3 local hits with a session trigger the
     * server search, which can add up to 28 items, and the result is then capped at 30.
     */
    private suspend fun buildSearchResults(query: String): List<SearchResultItem> {
        val state = _uiState.value
        // Lowercased with the default locale, and passed on already lowercased to
        // fillSearchResults, which lowercases names with Locale.ROOT.
        val q = query.lowercase()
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
                    posterUrl = app.iconUrl,
                    panelApp = app,
                )
            }

        // Installed apps are read again on the IO dispatcher for every search rather than taken
        // from installedApps in the state.
        val installed: List<InstalledAppInfo> = withContext(Dispatchers.IO) {
            loadInstalledApps(this@LauncherViewModel)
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
                    posterUrl = movie.streamIcon,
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
                    posterUrl = series.cover,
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
                    posterUrl = live.streamIcon,
                    live = live,
                )
            }

        // With a logged-in session and few local hits, widen the search beyond the loaded lists.
        if (state.session != null && results.size < 8) {
            withContext(Dispatchers.IO) {
                fillSearchResults(this@LauncherViewModel, q, results)
            }
        }

        return results.values.take(30).toList()
    }

    /**
     * Finishes the hosting activity found through the context chain. Without one, only the dialog
     * is closed.
     */
    fun confirmExitApp(context: Context) {
        dismissExitConfirm()
        findActivity(context)?.finish()
    }
}
