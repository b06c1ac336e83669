/*
 * These tests cover the settings screen through the real activity and the settings lock on a bare
 * view model. The screen tests find rows by their Portuguese labels and wait on drawn texts;
 * lockRules calls the view model's lock methods directly. lockRules also edits the panel config
 * between calls to its local refresh(), which reloads the panel and waits for it to finish, so
 * each assertion sees the edited lock settings. The language test calls setAppLanguage itself and
 * expects the running activity to redraw in the new language.
 */
package com.belbenix.launcherio2026.ui

import android.view.KeyEvent
import com.belbenix.launcherio2026.Host
import com.belbenix.launcherio2026.data.session.SessionManager
import com.belbenix.launcherio2026.ui.localization.AppLanguage
import com.belbenix.launcherio2026.util.LocaleManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings and the panel's settings lock, and the lock's rules. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    @Before
    fun setUp() = Host.start()

    @After
    fun tearDown() = closeActivities()

    @Test
    fun settingsShowProfileClearTheCacheAndSwitchLanguage() {
        val (main, vm) = mainActivity()
        Host.idleUntil("the home") { "Apps favoritos" in Host.texts(main) }
        // Logging in after the home screen appears gives the profile a session user to show.
        vm.login()
        Host.click(main, "Configurações")
        Host.click(main, "Perfil")
        // The user name matches the default one that login() submits.
        Host.idleUntil("the profile") { "Usuário: demo" in Host.texts(main) }
        // The profile must show the device id exactly as the view model holds it.
        assertTrue(vm.s.deviceId in Host.texts(main))
        Host.click(main, "Desconectar")
        // The session is cleared as soon as Disconnect is clicked; no wait is needed.
        assertNull(vm.s.session)
        vm.login()
        Host.click(main, "Configurações")
        // A real file in cacheDir lets the test check that clearing the cache removes it from
        // disk.
        val cached = File(app.cacheDir, "poster.jpg").apply { writeText("x") }
        Host.click(main, "Limpar cache")
        Host.idleUntil("the cache message") { "Cache limpo." in Host.texts(main) }
        assertFalse(cached.exists())
        // Clearing the cache is expected to drop the saved session as well as the files.
        assertNull(SessionManager(app).getSession())
        Host.click(main, "Idioma")
        assertTrue(Host.texts(main).containsAll(listOf("Português", "English", "Español")))
        // The rows hand MainActivity to setAppLanguage, whose recreate() Robolectric cannot replay here.
        vm.setAppLanguage(app, AppLanguage.ENGLISH)
        // The same activity instance has to show English strings, so the view model's language
        // change reaches the UI without recreation.
        Host.idleUntil("english strings") { "Settings" in Host.texts(main) }
        vm.setAppLanguage(app, AppLanguage.SPANISH)
        Host.idleUntil("spanish strings") { "Ajustes" in Host.texts(main) }
        // The last choice is persisted and can be read back through LocaleManager.
        assertEquals(AppLanguage.SPANISH, LocaleManager.getSavedLanguage(app))
    }

    @Test
    fun panelPinGuardsSettingsUntilTheRightPinIsConfirmed() {
        // The lock is enabled before the activity is built, so the first panel load already guards
        // settings.
        panel("\"settings_lock_enabled\": false", "\"settings_lock_enabled\": true")
        val (main, vm) = mainActivity()
        Host.idleUntil("the home") { "Apps favoritos" in Host.texts(main) }
        Host.click(main, "Configurações")
        Host.idleUntil("the lock dialog") { "Configurações bloqueadas" in Host.texts(main) }
        // While locked, the route stays on home; only a confirmed PIN moves it to settings.
        assertEquals("home", vm.s.selectedRoute)
        press(main, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4)
        assertEquals("the PIN is typed into the field that has the focus", "1234", vm.s.settingsLockInput)
        // "Limpar cache" is a settings row, so seeing it proves navigation went through.
        Host.click(main, "Confirmar")
        Host.idleUntil("the settings") { "Limpar cache" in Host.texts(main) }
    }

    @Test
    fun lockRules() {
        panel("\"settings_lock_enabled\": false", "\"settings_lock_enabled\": true")
        val vm = readyVm()
        vm.navigate("settings")
        assertTrue(vm.s.showSettingsLockDialog)
        assertEquals("home", vm.s.selectedRoute)
        vm.submitSettingsLockPassword()
        // An empty input is refused with the fill-in message before any PIN comparison.
        assertEquals("Preencha todos os campos.", vm.s.settingsLockError)
        vm.updateSettingsLockInput("4321")
        vm.submitSettingsLockPassword()
        assertEquals("Senha incorreta.", vm.s.settingsLockError)
        // Spaces around the right PIN are accepted, so the input is trimmed before it is compared.
        vm.updateSettingsLockInput(" 1234 ")
        vm.submitSettingsLockPassword()
        assertEquals("settings", vm.s.selectedRoute)
        assertFalse(vm.s.showSettingsLockDialog)
        // refresh() reloads the panel and waits until loading ends, so the next assertion sees the
        // edited config.
        fun refresh() { vm.refreshPanel(); Host.idleUntil("the panel") { !vm.s.isPanelLoading } }
        refresh()
        assertTrue("the same hash keeps settings open", vm.s.settingsUnlocked)
        // The config's current lock hash is replaced with a different 64-character value, which
        // must undo the earlier unlock.
        panel("03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4", "0".repeat(64))
        refresh()
        assertFalse("a new hash locks again", vm.s.settingsUnlocked)
        assertTrue(vm.s.showSettingsLockDialog)
        // An empty hash with the lock still enabled is the case tested below.
        panel("0".repeat(64), "")
        refresh()
        vm.dismissSettingsLockDialog()
        vm.navigate("home")
        // Leaving settings and coming back checks a fresh navigation, not the state left from the
        // dismissed dialog.
        vm.navigate("settings")
        assertFalse("an enabled lock without a hash leaves settings open", vm.s.showSettingsLockDialog)
        assertEquals("settings", vm.s.selectedRoute)
    }
}
