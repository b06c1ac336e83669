/*
 * Checks the launcher's system-facing behaviour. The network dialog reflects a shadowed Ethernet
 * connection, and its buttons, like the Bluetooth and settings buttons, start the matching
 * Settings intents. BootReceiver starts MainActivity only on a full boot while this app is the
 * preferred home. The home's setup dialog can be dismissed, or it can send the user to home
 * settings. Started intents are read from the application's shadow, one per call.
 */
package com.belbenix.launcherio2026

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import com.belbenix.launcherio2026.receiver.BootReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class SystemJobTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Host.start()

    /**
     * Removes and returns the oldest queued started intent, so each call yields a later one, or
     * null once the queue is drained.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Builds a fresh MainActivity and waits for the home's first label, so later clicks search a
     * laid-out semantics tree.
     */
    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { m -> Host.idleUntil("the home") { "Início" in Host.texts(m) } }

    @Test
    fun networkDialogAndSettingsButtonsStartTheirIntents() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        // The active network reports Ethernet transport before the home is built; the dialog texts
        // asserted below depend on it.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val main = home()
        // Drains every intent started while the home came up, so the asserts that follow see only
        // what the buttons start.
        while (started() != null) Unit

        // The top bar's icon buttons are found by the label a screen reader announces.
        Host.click(main, "Wi-Fi")
        Host.idleUntil("the network dialog") { "Abrir Wi-Fi" in Host.texts(main) }
        assertTrue(Host.texts(main).containsAll(listOf("Conectado via cabo (Ethernet)", "Tipo de rede: Ethernet")))
        Host.click(main, "Abrir Wi-Fi")
        // The dialog's button both starts the intent and closes the dialog; idling lets the close
        // take effect before its text is checked.
        Host.idleFor(100)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started()!!.action)
        assertFalse("Abrir Wi-Fi" in Host.texts(main))

        Host.click(main, "Bluetooth")
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started()!!.action)
        Host.click(main, "Configurações do sistema")
        assertEquals(Settings.ACTION_SETTINGS, started()!!.action)
    }

    @Test
    fun bootStartsTheLauncherOnlyAsDefaultHomeAndSetupDialogOffersIt() {
        // A locked (direct) boot starts nothing; the ordinary boot-completed broadcast starts
        // MainActivity.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        assertNull(started())
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(MainActivity::class.java.name, started()!!.component!!.className)

        // Another home app the system prefers: this one is no longer the default.
        val other = ComponentName("com.other.home", "com.other.home.Home")
        shadowOf(app.packageManager).addActivityIfNotPresent(other)
        // Another HOME activity with priority 1 is registered; after this, the receiver is
        // expected to treat the launcher as not the default and start nothing.
        shadowOf(app.packageManager).addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
            addCategory(Intent.CATEGORY_DEFAULT)
            priority = 1
        })
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(started())

        var main = home()
        Host.idleUntil("the setup dialog") { "Definir como Home" in Host.texts(main) }
        Host.click(main, "Agora não")
        Host.idleFor(100)
        assertFalse("Definir como Home" in Host.texts(main))
        // Dismissing the dialog starts no activity.
        assertNull(started())

        // A newly built home offers the dialog again even after it was dismissed, and this time
        // accepting opens the home settings screen.
        main = home()
        Host.idleUntil("the setup dialog") { "Definir como Home" in Host.texts(main) }
        Host.click(main, "Definir como Home")
        Host.idleFor(100)
        assertEquals(Settings.ACTION_HOME_SETTINGS, started()!!.action)
        assertFalse("Definir como Home" in Host.texts(main))
    }
}
