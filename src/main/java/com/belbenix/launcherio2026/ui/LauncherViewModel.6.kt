package com.belbenix.launcherio2026.ui

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.launcherio2026.data.model.Movie
import com.belbenix.launcherio2026.data.model.Series
import com.belbenix.launcherio2026.data.repository.XtreamRepository
import com.belbenix.launcherio2026.data.session.SessionManager
import com.belbenix.launcherio2026.ui.localization.AppLanguage
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.localization.SettingsSubScreen
import com.belbenix.launcherio2026.ui.model.ContentSelection
import com.belbenix.launcherio2026.ui.model.HomeLancamentoItem
import com.belbenix.launcherio2026.util.CacheCleaner
import com.belbenix.launcherio2026.util.IptvResetBroadcaster
import com.belbenix.launcherio2026.util.LocaleManager
import com.belbenix.launcherio2026.util.PlayerLauncher
import com.belbenix.launcherio2026.util.StreamUrlBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    private val xtreamRepository = XtreamRepository(application)
    private val sessionManager = SessionManager(application)
    private val _uiState = MutableStateFlow(LauncherUiState())

    /**
     * Bumped whenever the session is dropped, so a subscription check started under an earlier
     * value can tell it is stale.
     */
    private var subscriptionCheckGeneration: Int = 0

    fun submitLogin() {
        val state = _uiState.value
        // Surrounding whitespace is dropped, so input made only of spaces counts as empty.
        val username = state.loginUsername.trim()
        val password = state.loginPassword.trim()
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
            _uiState.update { it.copy(loginLoading = true, loginError = null) }
            // The servers, pending route and credentials come from the snapshot taken before the
            // coroutine started, so edits made while the login is in flight are not used.
            xtreamRepository.loginWithServers(state.dnsServers, username, password).fold(
                onSuccess = { session ->
                    sessionManager.saveSession(session)
                    val pending = state.loginPendingRoute ?: "movies"
                    _uiState.update {
                        it.copy(
                            loginLoading = false,
                            session = session,
                            sessionServerName = session.serverName,
                            showLoginModal = false,
                            accountExpiredModal = false,
                            loginPasswordVisible = false,
                            loginPendingRoute = null,
                            loginPassword = "",
                            activeRoute = pending
                        )
                    }
                    loadRouteContent(pending)
                    loadHomeTrending(state.dnsServers)
                    loadServerLancamentos()
                },
                onFailure = { err ->
                    _uiState.update {
                        it.copy(
                            loginLoading = false,
                            loginError = err.message ?: "Login falhou"
                        )
                    }
                }
            )
        }
    }

    fun logout() {
        clearIptvSessionState()
    }

    // A reset nonce newer than the last acknowledged one forces a logout.
    private fun applyRemoteIptvReset(panelNonce: Int) {
        // Zero or negative nonces mean no reset was requested.
        if (panelNonce <= 0) return
        if (panelNonce <= sessionManager.iptvResetAck) return
        sessionManager.iptvResetAck = panelNonce
        // The ack is stored before clearing, so seeing the same nonce again returns early at the
        // check above instead of logging out a second time.
        invalidateSubscriptionChecks()
        clearIptvSessionState()
    }

    private fun isIptvLogoutPending(): Boolean {
        // With no panel security data the nonce counts as 0, so no logout is pending unless the
        // stored ack is negative.
        val nonce = _uiState.value.panelSecurity?.iptvResetNonce ?: 0
        return nonce > sessionManager.iptvResetAck
    }

    private fun invalidateSubscriptionChecks() {
        // Only ever increments, so each session drop yields a distinct value.
        subscriptionCheckGeneration++
    }

    private fun clearIptvSessionState() {
        // Invalidate first so a check still in flight cannot act on the session being torn down.
        invalidateSubscriptionChecks()
        sessionManager.clearSession()
        xtreamRepository.clearActiveSession()
        // Other components are told about the reset only after both the stored and the repository
        // sessions are gone.
        IptvResetBroadcaster.send(getApplication())
        _uiState.update {
            it.copy(
                session = null,
                sessionServerName = null,
                accountExpiredModal = false,
                showLoginModal = false,
                loginPasswordVisible = false,
                loginPassword = "",
                loginError = null,
                loginPendingRoute = null,
                movies = emptyList(),
                serieList = emptyList(),
                channels = emptyList(),
                categories = emptyList(),
                activeRoute = "home",
                selectedContent = null,
                selectedCategoryId = null,
                accountInfo = null,
                homeMovies = emptyList(),
                homeSeries = emptyList(),
                homeLancamentos = emptyList(),
                settingsSubScreen = SettingsSubScreen.MENU
            )
        }
        // Home release items are reloaded from TMDB, since the server-based lists were just
        // emptied and there is no session to fetch them with.
        loadTmdbLancamentos()
    }

    fun openSettingsSubScreen(screen: SettingsSubScreen) {
        _uiState.update { it.copy(settingsSubScreen = screen, settingsMessage = null) }
    }

    fun closeSettingsSubScreen() {
        _uiState.update { it.copy(settingsSubScreen = SettingsSubScreen.MENU) }
    }

    fun clearCacheAndDisconnect(context: Context) {
        CacheCleaner.clearAppCache(context)
        logout()
        // Set after logout, which resets the sub screen to MENU but leaves settingsMessage
        // untouched, so the confirmation stays visible.
        _uiState.update {
            it.copy(
                settingsSubScreen = SettingsSubScreen.MENU,
                settingsMessage = AppStrings.forLanguage(it.appLanguage).cacheCleared
            )
        }
    }

    fun setAppLanguage(context: Context, language: AppLanguage) {
        // Choosing the current language returns early, so the activity is not recreated for
        // nothing.
        if (language == _uiState.value.appLanguage) return
        // Saved before recreate so the new activity instance picks up the language.
        LocaleManager.saveLanguage(context, language)
        _uiState.update { it.copy(appLanguage = language) }
        findActivity(context)?.recreate()
    }

    /**
     * Unwraps nested ContextWrappers until a ComponentActivity is found; returns null if the chain
     * has none.
     */
    private fun findActivity(context: Context): ComponentActivity? {
        var ctx: Context? = context
        while (ctx is ContextWrapper) {
            if (ctx is ComponentActivity) return ctx
            ctx = ctx.baseContext
        }
        return null
    }

    fun onLancamentoClick(context: Context, item: HomeLancamentoItem) {
        when (item) {
            is HomeLancamentoItem.FromTmdb -> navigate("movies")
            is HomeLancamentoItem.FromMovie -> playMovie(context, item.movie)
            is HomeLancamentoItem.FromSeries -> openSeries(item.series)
        }
    }

    private fun playMovie(context: Context, movie: Movie) {
        // Without a session or a stream id the click is ignored silently.
        val session = _uiState.value.session ?: return
        val streamId = movie.streamId ?: return
        val url = StreamUrlBuilder.movieUrls(
            baseUrl = session.streamBaseUrl,
            username = session.username,
            password = session.password,
            streamId = streamId,
            containerExtension = movie.containerExtension,
            directSource = movie.directSource
        )
        // Falls back to a generic title when the movie has no name.
        PlayerLauncher.play(context, url, movie.name ?: "Filme")
    }

    private fun openSeries(series: Series) {
        selectContent(
            ContentSelection.SeriesItem(
                series = series
            )
        )
    }
}
