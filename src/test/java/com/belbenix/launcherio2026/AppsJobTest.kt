/*
 * Robolectric tests of the apps screen and of AppLauncher.openPanelApp. Packages are registered in
 * the shadow package manager with a MAIN filter and an icon, and each launch is read back as the
 * next started intent. The panel test uses a local HTTP server with two queued answers, a
 * 2048-byte body then a 404. The server hands them out in request order, so the downloading calls
 * must stay in that order.
 */
package com.belbenix.launcherio2026

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.belbenix.launcherio2026.data.model.PanelApp
import com.belbenix.launcherio2026.util.AppLauncher
import com.belbenix.launcherio2026.util.PanelAppAction
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppsJobTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Host.start()

    /**
     * Each call removes and returns the oldest recorded start intent, or null when none is left.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** Installs another package with an icon and one MAIN activity in [category]. */
    private fun install(pkg: String, label: String, category: String) {
        val pm = shadowOf(app.packageManager)
        val component = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(category) })
        // No banner is registered, so the apps screen falls back to this 32 by 18 icon.
        pm.setApplicationIcon(pkg, BitmapDrawable(app.resources, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888)))
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-xhdpi")
    fun appsRouteListsLaunchesAndRefreshesOtherPackages() {
        install("com.acme.tv", "Acme TV", Intent.CATEGORY_LEANBACK_LAUNCHER)
        install("com.beta.app", "beta Player", Intent.CATEGORY_LAUNCHER)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.idleUntil("the home") { "Início" in Host.texts(main) }
        // Drains every start recorded during startup, so later checks see only the intents caused
        // by clicks.
        while (started() != null) Unit

        Host.click(main, "Apps")
        // "2 apps" means only the two registered packages are listed; the test app's own package
        // is left out.
        Host.idleUntil("the apps") { Host.texts(main).containsAll(listOf("2 apps", "Acme TV")) }
        val texts = Host.texts(main)
        // Both labels must be on screen, and "Acme TV" must come before "beta Player", since the
        // list is sorted by label.
        assertTrue(texts.toString(), texts.indexOf("Acme TV") in 0 until texts.indexOf("beta Player"))

        // The card is clickable by its name only when its banner (or icon) image was loaded.
        Host.click(main, "Acme TV")
        assertEquals(ComponentName("com.acme.tv", "com.acme.tv.Main"), started()!!.component)
        Host.click(main, "beta Player")
        assertEquals("com.beta.app", started()!!.component!!.packageName)

        // The new package is registered while the screen is shown and appears only after the
        // refresh press, with the count going to 3.
        install("com.gamma.tv", "Gamma", Intent.CATEGORY_LEANBACK_LAUNCHER)
        Host.click(main, "Atualizar")
        Host.idleUntil("the refreshed apps") { Host.texts(main).containsAll(listOf("3 apps", "Gamma")) }
    }

    /**
     * openPanelApp runs in MainScope on the main thread. The test idles until it completes, so
     * runBlocking then only collects the finished result.
     */
    private fun open(panelApp: PanelApp): PanelAppAction {
        val result = MainScope().async { AppLauncher.openPanelApp(app, panelApp) }
        Host.idleUntil("openPanelApp") { result.isCompleted }
        return runBlocking { result.await() }
    }

    @Test
    fun panelAppOpensInstalledOrDownloadsAndInstallsOrFails() {
        val server = MockWebServer()
        val apk = ByteArray(2048) { it.toByte() }
        server.enqueue(MockResponse().setBody(okio.Buffer().write(apk)))
        server.enqueue(MockResponse().setResponseCode(404))
        server.start()
        try {
            install("com.google.android.youtube.tv", "YouTube", Intent.CATEGORY_LEANBACK_LAUNCHER)
            val installed = PanelApp(1, "YouTube", "com.google.android.youtube.tv", null, server.url("/yt.apk").toString())
            assertEquals(PanelAppAction.OPENED, open(installed))
            assertEquals("com.google.android.youtube.tv", started()!!.component!!.packageName)
            // An installed package opens directly, and no request reaches the server.
            assertEquals(0, server.requestCount)
            // An entry with no name, package or URL fails and starts nothing.
            assertEquals(PanelAppAction.FAILED, open(PanelApp(5, "", null, null, null)))
            assertNull("a nameless entry matches no known app", started())

            // An unknown package with a URL takes the first queued answer and saves it under the
            // cache directory. It then starts the installer with a read grant on a FileProvider
            // content URI.
            assertEquals(PanelAppAction.INSTALLING, open(PanelApp(2, "Player Extra", null, null, server.url("/p.apk").toString())))
            val install = started()!!
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("content", install.data!!.scheme)
            assertEquals("com.belbenix.launcherio2026.fileprovider", install.data!!.authority)
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            // The file is found by joining the URI path to the cache directory; its bytes must
            // equal the 2048 served.
            assertArrayEquals(apk, File(app.cacheDir, install.data!!.path!!).readBytes())

            // The second queued answer is the 404, so this download fails.
            assertEquals(PanelAppAction.FAILED, open(PanelApp(3, "Quebrado", null, null, server.url("/gone.apk").toString())))
            // A package that is not installed and has no URL fails without any request.
            assertEquals(PanelAppAction.FAILED, open(PanelApp(4, "Ausente", "com.missing.app", null, null)))
            assertNull(started())
        } finally {
            server.shutdown()
        }
    }
}
