/*
 * Exercises TmdbRepository against a MockWebServer whose dispatcher serves result lists looked up
 * by request path. Each test shapes TMDB's answers by filling or emptying that map. It covers
 * which items the featured and release rows keep, when featured falls back to the popular list,
 * and the details cache. That cache is keyed by media type and title and does not store misses.
 * NetworkClient's TMDB base URL is swapped to the mock server per test and restored after.
 */
package com.belbenix.launcherio2026.data

import com.belbenix.launcherio2026.data.network.NetworkClient
import com.belbenix.launcherio2026.data.repository.TmdbRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Robolectric: coroutine failures in a plain JVM would load android.os.Build unshadowed and break later Robolectric tests. */
@RunWith(RobolectricTestRunner::class)
class TmdbRepositoryTest {

    /** Result lists by request path; "/discover/movie?year" is the 2026 list, "/discover/movie" the popular one. */
    private val lists = mutableMapOf<String, String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                // Requests that carry primary_release_year get "?year" added to their key, so the
                // year-filtered and plain /discover/movie calls read different lists.
                val key = url.encodedPath + if (url.queryParameter("primary_release_year") != null) "?year" else ""
                // A search for Nada, spaces removed, gets an empty object with no results array,
                // which the details lookups turn into null.
                if (url.queryParameter("query")?.replace(" ", "") == "Nada") return MockResponse().setBody("{}")
                // Any path with no list answers 500, which the featured test uses to make one
                // source fail.
                return lists[key]?.let { MockResponse().setBody("""{"results":[$it]}""") } ?: MockResponse().setResponseCode(500)
            }
        }
    }
    /**
     * Read before setUp changes it, so tearDown puts the shared base URL back.
     */
    private val tmdbUrl = NetworkClient.tmdbBaseUrl
    private val repo = TmdbRepository()

    @Before
    fun setUp() { NetworkClient.tmdbBaseUrl = server.url("/").toString() }

    @After
    fun tearDown() { NetworkClient.tmdbBaseUrl = tmdbUrl; server.shutdown() }

    /**
     * Builds one result whose title and name are the same; a poster or backdrop path that is left
     * out becomes a JSON null.
     */
    private fun item(id: Int, overview: String = "", poster: String? = null, backdrop: String? = null) =
        """{"id":$id,"title":"T$id","name":"T$id","overview":"$overview","poster_path":${poster?.let { "\"$it\"" }},"backdrop_path":${backdrop?.let { "\"$it\"" }}}"""

    @Test
    fun featuredKeepsItemsWithOverviewAndBackdropElsePopular() = runBlocking {
        // Item 2 has a blank overview, and item 4 has neither image. Item 5 has only a poster,
        // which then serves as its backdrop at w500, while real backdrops use w1280. Items 1 and 3
        // both qualify, yet only 1 is expected, followed by 5 from TV.
        lists["/discover/movie?year"] = listOf(item(1, "o", backdrop = "/b1"), item(2, " ", backdrop = "/b2"), item(3, "o", backdrop = "/b3")).joinToString()
        lists["/discover/tv"] = listOf(item(4, "o"), item(5, "o", poster = "/p5")).joinToString()
        lists["/discover/movie"] = item(9)
        val featured = repo.getFeatured2026()
        assertEquals(listOf(1, 5), featured.map { it.id })
        assertEquals(listOf("https://image.tmdb.org/t/p/w1280/b1", "https://image.tmdb.org/t/p/w500/p5"), featured.map { it.backdropUrl })

        lists["/discover/tv"] = item(4, "o")
        lists["/discover/movie?year"] = item(2)
        // No year or TV item qualifies here, so the popular list is used instead, unfiltered: item
        // 9 has no overview or images.
        assertEquals(listOf(9), repo.getFeatured2026().map { it.id })
        lists.remove("/discover/tv")
        lists["/discover/movie?year"] = item(1, "o", backdrop = "/b1")
        // With the TV path answering 500, a qualifying year item is not enough: the result still
        // falls back to the popular list.
        assertEquals(listOf(9), repo.getFeatured2026().map { it.id })
    }

    @Test
    fun lancamentosKeepOnlyItemsWithPosters() = runBlocking {
        lists["/discover/movie"] = listOf(item(1, backdrop = "/b1"), item(2, poster = "/p2"), item(3), item(4, poster = "/p4")).joinToString()
        // Only items with a poster are kept, so 1 and 3 drop out, and limit caps how many remain.
        assertEquals(listOf(2), repo.getLancamentos(limit = 1).map { it.id })
        assertEquals(listOf(2, 4), repo.getLancamentos().map { it.id })
    }

    @Test
    fun detailsAreCachedPerMediaTypeAndTitleButMissesAreNot() = runBlocking {
        lists["/search/movie"] = item(1, "filme", poster = "/p1")
        lists["/search/tv"] = item(2, "série")
        assertEquals("filme", repo.getMovieDetails("Duna")!!.overview)
        assertEquals("filme", repo.getMovieDetails("Duna")!!.overview)
        assertEquals("série", repo.getTvDetails("Duna")!!.overview)
        // The repeated movie lookup was served from cache, while the TV lookup for the same title
        // made its own request: two in all.
        assertEquals(2, server.requestCount)
        assertNull(repo.getMovieDetails("Nada"))
        assertNull(repo.getMovieDetails("Nada"))
        // Both Nada lookups reached the server, so misses are never cached.
        assertEquals(4, server.requestCount)
    }
}
