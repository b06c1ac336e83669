/*
 * Drives the launch path end to end. It builds the splash activity and waits for its title, then
 * captures the intent it starts, checks that the intent targets MainActivity and that the splash
 * is finishing, and builds MainActivity from that same intent. It ends by waiting for a featured
 * TMDB title and the home's section labels, which needs Host.start to have pointed the network
 * client at the local panel and TMDB servers.
 */
package com.belbenix.launcherio2026

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartJobTest {

    @Before
    fun setUp() = Host.start()

    @Test
    fun splashOpensMainActivityWhichShowsTheHomeFromThePanelAndTmdb() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Host.idleUntil("the splash") { "NEXUS TV" in Host.texts(splash) }
        var next: android.content.Intent? = null
        Host.idleUntil("MainActivity") {
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            next != null
        }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.isFinishing)

        // Building from the captured intent starts MainActivity the way the splash launched it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        Host.idleUntil("featured TMDB item") { "Horizonte Vermelho" in Host.texts(main) }
        assertTrue(Host.texts(main).containsAll(listOf("Início", "Lançamentos", "Apps favoritos")))
    }
}
