/*
 * Sets up the launcher's Compose UI. It picks the strings for the saved language, provides them
 * through LocalAppStrings under the app theme, and draws MainShell. When the app is not the
 * default home, a setup dialog is stacked over the shell in the same Box; either button hides it,
 * and the set-default button also opens the system home settings.
 */
package com.belbenix.launcherio2026

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.belbenix.launcherio2026.ui.MainShell
import com.belbenix.launcherio2026.ui.components.LauncherSetupDialog
import com.belbenix.launcherio2026.ui.localization.AppStrings
import com.belbenix.launcherio2026.ui.localization.LocalAppStrings
import com.belbenix.launcherio2026.ui.theme.LauncherIO2026Theme
import com.belbenix.launcherio2026.util.LauncherHelper
import com.belbenix.launcherio2026.util.LocaleManager

/**
 * The HOME activity: hosts MainShell and, while the app is not the default home, offers to become it.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values are read once, before setContent, so a language change or a new default home
        // only takes effect on the next onCreate.
        val strings = AppStrings.forLanguage(LocaleManager.getSavedLanguage(this))
        val isDefaultHome = LauncherHelper.isDefaultLauncher(this)
        setContent {
            CompositionLocalProvider(LocalAppStrings provides strings) {
                LauncherIO2026Theme {
                    // remember keeps a dismissal only across recompositions; a recreated activity
                    // shows the dialog again while the app is still not the default home.
                    var showSetup by remember { mutableStateOf(!isDefaultHome) }
                    Box {
                        MainShell()
                        if (showSetup) {
                            LauncherSetupDialog(
                                appName = getString(R.string.app_name),
                                onSetDefault = {
                                    showSetup = false
                                    runCatching {
                                        // The dialog is hidden before this call, and runCatching
                                        // drops any exception from startActivity, such as when no
                                        // activity handles the action.
                                        startActivity(Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                    }
                                },
                                onLater = { showSetup = false },
                            )
                        }
                    }
                }
            }
        }
    }
}
