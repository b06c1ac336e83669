/*
 * Tests XtreamRepository's DNS login, session check and category helpers against one
 * MockWebServer. Its dispatcher reads the first path segment as the DNS name, so one server plays
 * several DNS hosts. Each login reply is a JSON account body, a 500, or a dropped connection, and
 * any request with an action parameter gets an empty list. Login tries DNS entries in ascending
 * priority, skips blank or null URLs, and binds the first accepting one as repo.session for later
 * calls. A session check refreshes the stream base but keeps the saved session when the network
 * fails.
 */
package com.belbenix.launcherio2026.data

import com.belbenix.launcherio2026.data.model.Category
import com.belbenix.launcherio2026.data.model.DnsServer
import com.belbenix.launcherio2026.data.repository.XtreamRepository
import com.belbenix.launcherio2026.data.session.XtreamSession
import com.belbenix.launcherio2026.util.XtreamAccountStatus
import com.belbenix.launcherio2026.util.XtreamBlockReason
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** Robolectric: coroutine failures in a plain JVM would load android.os.Build unshadowed and break later Robolectric tests. */
@RunWith(RobolectricTestRunner::class)
class XtreamRepositoryTest {

    /** Login replies by the DNS's first path segment: a JSON body, "500" or "drop". */
    private val replies = mutableMapOf<String, String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // url() puts the DNS name as the only path segment, so the first segment
                // identifies which entry was called.
                val reply = replies[request.requestUrl!!.pathSegments[0]]
                return when {
                    // Catalogue calls carry an action parameter and are answered first, so a DNS's
                    // login reply never reaches them.
                    request.requestUrl!!.queryParameter("action") != null -> MockResponse().setBody("[]")
                    reply == "500" -> MockResponse().setResponseCode(500)
                    reply == "drop" -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                    else -> MockResponse().setBody(reply ?: "{}")
                }
            }
        }
    }
    private val repo = XtreamRepository()

    @After
    fun tearDown() = server.shutdown()

    private fun url(dns: String) = server.url("/$dns").toString()

    /**
     * Builds a login reply with auth 1, the given status and formats, and server_info fields
     * spliced in as raw JSON.
     */
    private fun account(status: String, formats: String = "[]", serverInfo: String = "") =
        """{"user_info":{"auth":"1","status":"$status","allowed_output_formats":$formats},"server_info":{$serverInfo}}"""

    /**
     * Collects recorded requests until none arrives within 100 ms, and returns their DNS names in
     * arrival order.
     */
    private fun requested() = generateSequence { server.takeRequest(100, TimeUnit.MILLISECONDS) }
        .map { it.requestUrl!!.pathSegments[0] }.toList()

    @Test
    fun loginTriesDnsByPriorityAndBindsTheFirstThatAccepts() = runBlocking {
        replies += mapOf(
            "a" to "500",
            "b" to account("Expired"),
            "c" to account("Active", """["m3u8"]""", """"url":"cdn.tv","port":"8080""""),
            "d" to account("Active"),
        )
        // Listed out of order, with a blank URL at priority 0. By priority the order is A, B, C,
        // D, and the blank entry never produces a request.
        val servers = listOf(
            DnsServer("D", url("d"), 4), DnsServer("blank", " ", 0), DnsServer("C", url("c"), 3),
            DnsServer("A", url("a"), 1), DnsServer("B", url("b"), 2),
        )
        val session = repo.loginWithServers(servers, "u", "p").getOrThrow()
        // C is the first to accept, because A answered 500 and B is Expired. The base URL gains a
        // trailing slash, server_info's url and port are joined into an http stream base, and the
        // formats are taken from the reply.
        assertEquals(XtreamSession(url("c") + "/", "C", "u", "p", "http://cdn.tv:8080", listOf("m3u8")), session)
        // D is never contacted once C has accepted.
        assertEquals(listOf("a", "b", "c"), requested())
        assertEquals(session, repo.session)
        repo.getLiveCategories()
        // Catalogue calls after login go to the bound DNS only.
        assertEquals(listOf("c"), requested())
    }

    @Test
    fun loginReportsTheLastDnsErrorOrThatNoDnsIsActive() = runBlocking {
        replies += mapOf("a" to "500", "b" to account("Banned"))
        val servers = listOf(DnsServer("B", url("b"), 2), DnsServer("A", url("a"), 1))
        // A (priority 1) fails first and B is tried last; its Banned status supplies the reported
        // message, and nothing is bound.
        val error = repo.loginWithServers(servers, "u", "p").exceptionOrNull()!!
        assertEquals("Sua lista IPTV foi bloqueada. Renove seu acesso para liberar novamente.", error.message)
        assertNull(repo.session)

        // A blank URL and a null URL leave no usable DNS, so the error is the no-active-DNS
        // message rather than a server error.
        val none = repo.loginWithServers(listOf(DnsServer("x", " ", 1), DnsServer("y", null, 2)), "u", "p")
        assertTrue(none.exceptionOrNull()!!.message!!.startsWith("Nenhum DNS ativo no painel"))
    }

    @Test
    fun checkSessionRefreshesStreamBaseKeepsFormatsAndKeepsTheSessionOnNetworkFailure() = runBlocking {
        // The check reply carries new server_info. The refreshed session takes the new stream base
        // but keeps the saved ts format, although the reply lists no formats.
        replies["s"] = account("Active", "[]", """"url":"new.cdn","port":"80"""")
        val saved = XtreamSession(url("s") + "/", "S", "u", "p", "http://old.cdn", listOf("ts"))
        val ok = repo.checkSession(saved)
        assertEquals(XtreamAccountStatus.Valid, ok.accountStatus)
        assertEquals(saved.copy(streamBaseUrl = "http://new.cdn:80"), ok.session)
        assertEquals(ok.session, repo.session)

        // A dropped connection reports NOT_FOUND, yet both the returned session and the bound
        // session stay as saved.
        replies["s"] = "drop"
        val failed = repo.checkSession(saved)
        assertEquals(XtreamBlockReason.NOT_FOUND, (failed.accountStatus as XtreamAccountStatus.Invalid).reason)
        assertEquals(saved, failed.session)
        assertEquals(saved, repo.session)
    }

    @Test
    fun categoryKeywordsAndFallbacks() {
        val cats = listOf(Category("1", "Filmes Netflix"), Category("2", "LANÇAMENTOS 2025"), Category("3", "Novidades"), Category("4", "Disney+"))
        // Keyword order wins over list order: "novidade" finds category 3 even though category 2
        // comes first in the list.
        assertEquals("3", repo.findCategoryId(cats, listOf("novidade", "lançamento")))
        // Matching ignores case and also matches prefixes: "Lançamento" finds "LANÇAMENTOS 2025".
        assertEquals("2", repo.findCategoryId(cats, listOf("Lançamento")))
        // "disney plus" matches "Disney+".
        assertEquals("4", repo.findCategoryId(cats, listOf("disney plus")))
        assertEquals("1", repo.findCategoryId(cats, listOf("★!", "netflix")))
        // No matching keyword, or no keywords at all, gives null.
        assertNull(repo.findCategoryId(cats, listOf("globoplay")))
        assertNull(repo.findCategoryId(cats, emptyList()))

        val kids = Category("5", "Desenhos Infantis")
        // When a kids category exists, only it is returned; without one the filter falls back to
        // the first three categories.
        assertEquals(listOf(kids), repo.filterKidsCategories(cats + kids))
        assertEquals(cats.take(3), repo.filterKidsCategories(cats))
        // Music works the same way: the radio category alone, or else the first two categories.
        assertEquals(listOf(Category("6", "Rádio Hits")), repo.filterMusicCategories(cats + Category("6", "Rádio Hits")))
        assertEquals(cats.take(2), repo.filterMusicCategories(cats))
    }
}
