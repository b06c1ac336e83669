package com.belbenix.launcherio2026.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.localization.SettingsSubScreen
import com.belbenix.launcherio2026.util.AppLauncher
import com.belbenix.launcherio2026.util.HashUtil
import com.belbenix.launcherio2026.util.InstalledAppsProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// This file shows part 4 of 10 of LauncherViewModel. This part covers settings navigation,
// the settings lock and its password check, login field updates, and loading installed apps.
// Declared in another part of the class and used here:
//   private fun loadRouteContent(route: String)
class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(LauncherUiState())

    // Routes that need a logged-in session; assigned during initialization.
    private val authRoutes: Set<String>
    private var pendingCategoryKeywords: List<String>? = null

    /**
     * Ignored while the launcher or subscription is blocked. Checks run in order: settings lock,
     * then login, then the plain route change, so a locked settings route never reaches the login
     * check.
     */
    fun navigate(route: String) {
        val currentState = _uiState.value
        if (currentState.launcherBlocked || currentState.subscriptionBlocked) return

        // Shows the password dialog instead of navigating; the route is not changed until the
        // correct password is submitted.
        if (route == "settings" && isSettingsLocked() && !_uiState.value.settingsUnlocked) {
            _uiState.update {
                it.copy(
                    settingsLockDialogVisible = true,
                    settingsLockInput = "",
                    settingsLockError = null
                )
            }
            return
        }

        // Without a session, auth routes open the login dialog and remember the route in
        // pendingRoute; with no DNS servers, only an error is shown because login cannot proceed.
        if (route in authRoutes && _uiState.value.session == null) {
            if (_uiState.value.dnsServers.isEmpty()) {
                _uiState.update { it.copy(currentRoute = route, errorMessage = "Nenhum DNS cadastrado no painel. Configure em panel.example/launcher") }
                return
            }
            _uiState.update {
                it.copy(currentRoute = route, loginDialogVisible = true, pendingRoute = route, loginUsername = "", loginPassword = "", loginError = null, errorMessage = null)
            }
            return
        }

        _uiState.update {
            val settingsRoute = route == "settings"
            it.copy(
                currentRoute = route,
                loginDialogVisible = false,
                errorMessage = null,
                settingsSubScreen = if (settingsRoute) it.settingsSubScreen else SettingsSubScreen.MENU,
                settingsStatusMessage = if (settingsRoute) it.settingsStatusMessage else null
            )
        }

        // Content for auth routes is loaded only after the route is set, and only when a session
        // exists.
        if (route in authRoutes) {
            loadRouteContent(route)
        }

        if (route == "apps") {
            loadInstalledApps()
        }
    }

    private fun isSettingsLocked(): Boolean {
        val security = _uiState.value.panelSecurity ?: return false
        // A lock enabled with a blank or null hash counts as unlocked, so settings can't become
        // unreachable.
        return security.settingsLockEnabled && !security.settingsLockHash.isNullOrBlank()
    }

    fun updateSettingsLockInput(value: String) {
        _uiState.update { it.copy(settingsLockInput = value, settingsLockError = null) }
    }

    fun dismissSettingsLockDialog() {
        _uiState.update {
            it.copy(
                settingsLockDialogVisible = false,
                settingsLockInput = "",
                settingsLockError = null
            )
        }
    }

    fun submitSettingsLockPassword() {
        val state = _uiState.value
        // Input is trimmed before hashing, so surrounding spaces never affect the match.
        val password = state.settingsLockInput.trim()
        if (password.isEmpty()) {
            _uiState.update { it.copy(settingsLockError = AppStrings.forLanguage(state.appLanguage).loginErrorEmpty) }
            return
        }
        val expectedHash = state.panelSecurity?.settingsLockHash
        // A null expected hash always fails here; success lands on the settings MENU and marks
        // settings unlocked for later navigation.
        if (expectedHash != null && HashUtil.sha256(password) == expectedHash) {
            _uiState.update {
                it.copy(
                    currentRoute = "settings",
                    settingsSubScreen = SettingsSubScreen.MENU,
                    settingsStatusMessage = null,
                    settingsUnlocked = true,
                    settingsLockDialogVisible = false,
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

    fun loadInstalledApps() {
        viewModelScope.launch {
            // The loading flag is set before the lookup and cleared only together with the new
            // list.
            _uiState.update { it.copy(isLoadingApps = true) }
            val apps = InstalledAppsProvider.getInstalledApps(getApplication())
            _uiState.update { it.copy(installedApps = apps, isLoadingApps = false) }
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

    fun dismissLogin() {
        // Cancelling login drops any pending route and keywords and returns to home, so the
        // guarded route is not shown behind the dialog.
        pendingCategoryKeywords = null
        _uiState.update { it.copy(loginDialogVisible = false, pendingRoute = null, loginError = null, currentRoute = "home") }
    }

}
