/*
 * These Robolectric tests drive MainActivity and LauncherViewModel through the shared job helpers.
 * A test that needs a changed panel edits the panel config first with panel(), then builds the
 * activity or view model so that the first panel load sees the edit. Each step then waits for
 * view-model state or for drawn texts with Host.idleUntil before asserting, since loading and
 * polling run off the test thread. tearDown calls closeActivities, so activities opened with
 * mainActivity() are destroyed between tests. The subscription test serves its own Xtream answers
 * from a MockWebServer whose reply depends on a variable the test changes midway.
 */
package com.belbenix.launcherio2026.ui

import android.view.KeyEvent
import com.belbenix.launcherio2026.Host
import com.belbenix.launcherio2026.StandIns
import com.belbenix.launcherio2026.data.session.SessionManager
import com.belbenix.launcherio2026.data.session.XtreamSession
import com.belbenix.launcherio2026.util.IptvResetBroadcaster
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The panel's block, the subscription gate, the remote IPTV reset, back and exit. */
@RunWith(RobolectricTestRunner::class)
class PanelJobsTest {

    @Before
    fun setUp() = Host.start()

    @After
    fun tearDown() = closeActivities()

    @Test
    fun blockedLauncherShowsThePanelMessageAndRetryAsksThePanelAgain() {
        // panel() is a plain text replacement on the config, so the from string must match the
        // file exactly or nothing changes and the block screen never comes.
        panel("\"launcher_blocked\": false", "\"launcher_blocked\": true")
        val (main, vm) = mainActivity()
        // The wait is on the drawn Portuguese text, so this test assumes the app starts in
        // Portuguese.
        Host.idleUntil("the block screen") { "Este aparelho está bloqueado. Fale com o suporte para liberar." in Host.texts(main) }
        assertTrue("Launcher bloqueado" in Host.texts(main))
        StandIns.resetPanel()
        val log = File("target/standins/registrations.log")
        val registered = log.readLines().size
        Host.click(main, "Tentar novamente")
        Host.idleUntil("the launcher") { !vm.s.isPanelLoading && !vm.s.launcherBlocked }
        assertTrue(log.readLines().size > registered)
        Host.idleUntil("the home") { "Apps favoritos" in Host.texts(main) }
    }

    @Test
    fun backClosesTheTopmostLayerAndOnHomeAsksBeforeExiting() {
        val (main, vm) = mainActivity()
        Host.idleUntil("the home") { "Apps favoritos" in Host.texts(main) }
        // back() goes through onBackPressedDispatcher, so it reaches the callbacks the activity
        // registers, then lets a frame run before the next assertion.
        fun back() { main.onBackPressedDispatcher.onBackPressed(); Host.idleFor(50) }
        Host.click(main, "Buscar")
        assertTrue(vm.s.showSearchDialog)
        press(main, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_O)
        assertEquals("the remote types into the search field", "ho", vm.s.searchQuery)
        back()
        // One back closes only the search dialog and must not also open the exit confirmation.
        assertFalse(vm.s.showSearchDialog || vm.s.showExitConfirm)
        Host.click(main, "Configurações")
        assertEquals("settings", vm.s.selectedRoute)
        back()
        assertEquals("home", vm.s.selectedRoute)
        assertFalse(vm.s.showExitConfirm)
        back()
        Host.idleUntil("the exit dialog") { "Sair" in Host.texts(main) }
        // On first showing, the focus is on Cancel, so OK dismisses the dialog without finishing
        // the activity.
        press(main, KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse("OK on the Cancel button that has the focus closes the dialog", vm.s.showExitConfirm)
        back()
        Host.idleUntil("the exit dialog") { "Sair" in Host.texts(main) }
        assertFalse(main.isFinishing)
        // DPAD_RIGHT moves the focus from Cancel to the exit button, and OK then finishes the
        // activity.
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(main.isFinishing)
    }

    @Test
    fun bannedAccountGetsTheRenewalScreenWithThePanelContactAndARecheckLetsAValidOneBack() {
        var status = "Banned"
        val xtream = MockWebServer()
        xtream.dispatcher = object : Dispatcher() {
            // Catalogue calls (any path with action=) get an empty list; any other request is a
            // login that reports auth 1 with the current status.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if ("action=" in request.path!!) "[]" else """{"user_info":{"auth":1,"status":"$status"}}""",
            )
        }
        // The session is saved before the activity exists, so the startup check goes to the mock
        // server and gets the Banned status.
        SessionManager(app).saveSession(XtreamSession(xtream.url("/").toString(), "Mock", "demo", "demo"))
        val (main, vm) = mainActivity()
        Host.idleUntil("the renewal screen") { "Assinatura inativa" in Host.texts(main) }
        assertTrue(Host.texts(main).containsAll(listOf("Sua assinatura precisa ser renovada. Fale com a revenda pelo WhatsApp.", "Telefone: +55 11 90000-0000")))
        status = "Active"
        Host.click(main, "Verificar novamente")
        // This is read right after the click. Either a check is still running or the account is
        // already unblocked; both show that the click started a new request.
        assertTrue("the re-check itself asks the server", vm.s.isSubscriptionChecking || !vm.s.subscriptionBlocked)
        Host.idleUntil("the launcher") { "Apps favoritos" in Host.texts(main) }
        xtream.shutdown()
    }

    @Test
    fun resetNonceAboveTheAckLogsOutOnceAndTellsThePlayer() {
        // No activity is used here. readyVm builds the view model on the application and waits
        // until its first panel load is done.
        val vm = readyVm()
        vm.login()
        // The nonce goes from 0 to 3. The view model's own polling has to pick this up, since
        // nothing calls refresh.
        panel("\"iptv_reset_nonce\": 0", "\"iptv_reset_nonce\": 3")
        Host.idleUntil("the reset") { vm.s.session == null }
        assertNull(SessionManager(app).getSession())
        // The stored ack becomes the nonce that caused the reset, 3 here.
        assertEquals(3, SessionManager(app).iptvResetAck)
        assertEquals("home", vm.s.selectedRoute)
        // single() requires exactly one broadcast, so a reset sends the player one notice.
        assertEquals(IptvResetBroadcaster.ACTION_IPTV_REMOTE_RESET, shadowOf(app).broadcastIntents.single().action)
        vm.login()
        // The config still holds nonce 3, which now equals the stored ack. The session from the
        // new login must therefore survive the polls made during this idle.
        Host.idleFor(3_000)
        assertNotNull("the same nonce does not reset again", vm.s.session)
    }
}
