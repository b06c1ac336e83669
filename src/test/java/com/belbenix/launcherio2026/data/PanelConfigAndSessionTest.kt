/*
 * Tests ConfigRepository and SessionManager against a MockWebServer that answers requests strictly
 * in enqueue order. A failed device registration must not stop the config fetch. A cached config
 * covers thrown HTTP errors, but not a panel reply with success false, and not a call that
 * disallows the fallback. A saved Xtream session needs its stored keys, while the reset counter
 * survives clearing the session. The panel base URL points at the mock server for each test and is
 * restored afterwards.
 */
package com.belbenix.launcherio2026.data

import com.belbenix.launcherio2026.data.network.NetworkClient
import com.belbenix.launcherio2026.data.repository.ConfigRepository
import com.belbenix.launcherio2026.data.session.SessionManager
import com.belbenix.launcherio2026.data.session.XtreamSession
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class PanelConfigAndSessionTest {

    private val server = MockWebServer()
    /**
     * Captured when the test instance is created, so tearDown can restore whatever the shared
     * NetworkClient held.
     */
    private val panelUrl = NetworkClient.panelBaseUrl
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() { NetworkClient.panelBaseUrl = server.url("/").toString() }

    @After
    fun tearDown() { NetworkClient.panelBaseUrl = panelUrl; server.shutdown() }

    /**
     * Each enqueued reply serves exactly one request, in order.
     */
    private fun reply(body: String) = server.enqueue(MockResponse().setBody(body))
    private fun fail500() = server.enqueue(MockResponse().setResponseCode(500))

    @Test
    fun registrationFailureDoesNotBlockTheConfigFetch() = runBlocking {
        // The first request, the registration POST, gets the 500; the second, the config GET, gets
        // the body.
        fail500()
        reply("""{"success":true,"data":{"dns_servers":[{"name":"A"}]}}""")
        val repo = ConfigRepository(context)
        assertEquals("A", repo.registerAndFetchConfig().getOrThrow().dnsServers!!.single().name)
        assertEquals("POST /api/devices/register", server.takeRequest().let { "${it.method} ${it.path}" })
        // The config GET carries the repository's own device id as a query parameter.
        assertEquals("/api/launcher/config?device_id=${repo.getDeviceId()}", server.takeRequest().path)
    }

    @Test
    fun cacheAnswersOnlyThrownErrors() = runBlocking {
        val repo = ConfigRepository(context)
        fail500()
        assertTrue(repo.fetchConfig().exceptionOrNull() is HttpException)
        reply("""{"success":true,"data":{"apps":[]}}""")
        val good = repo.fetchConfig().getOrThrow()
        fail500()
        // A 500 after a good fetch returns the very same cached instance, not an equal copy.
        assertSame(good, repo.fetchConfig().getOrThrow())
        fail500()
        assertTrue(repo.fetchConfig(allowCacheFallback = false).exceptionOrNull() is HttpException)
        reply("""{"success":false,"error":"Aparelho bloqueado"}""")
        // A body with success false surfaces its error text as the failure, even though a cached
        // config exists.
        assertEquals("Aparelho bloqueado", repo.fetchConfig().exceptionOrNull()?.message)
    }

    @Test
    fun sessionNeedsItsKeysKeepsFormatsAndTheResetAckSurvivesClear() {
        val sessions = SessionManager(context)
        assertNull(sessions.getSession())
        val session = XtreamSession("http://a.tv/", "A", "u", "p", "http://cdn.tv/", listOf("m3u8", "ts"))
        sessions.saveSession(session)
        assertEquals(session, sessions.getSession())

        // Deleting only the stored password directly in the preferences file is enough to make the
        // session count as logged out.
        context.getSharedPreferences("launcher_xtream_session", 0).edit().remove("password").commit()
        assertFalse(sessions.isLoggedIn())

        sessions.saveSession(session)
        // The reset ack is kept apart from the session keys: clearSession removes the session but
        // leaves 7.
        sessions.iptvResetAck = 7
        sessions.clearSession()
        assertNull(sessions.getSession())
        assertEquals(7, sessions.iptvResetAck)
    }
}
