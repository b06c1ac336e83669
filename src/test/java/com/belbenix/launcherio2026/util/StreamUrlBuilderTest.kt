/*
 * These plain JUnit tests call the StreamUrlBuilder functions directly and compare the whole URL
 * lists they return. Built URLs join the base and a path such as /live/user/pass/id, with user and
 * password URL-encoded, and the tests pin that form exactly.
 */
package com.belbenix.launcherio2026.util

import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.data.model.ServerInfo
import com.belbenix.launcherio2026.util.StreamUrlBuilder.liveUrls
import com.belbenix.launcherio2026.util.StreamUrlBuilder.movieUrls
import com.belbenix.launcherio2026.util.StreamUrlBuilder.seriesEpisodeUrls
import com.belbenix.launcherio2026.util.StreamUrlBuilder.streamBaseFrom
import org.junit.Assert.assertEquals
import org.junit.Test

/** Pins what the builder returns as the code is (its empty extension literals included). */
class StreamUrlBuilderTest {

    private val base = "http://cdn.tv:8080"

    @Test
    fun directSourceComesFirstWhenItIsHttp() {
        // A customSid that is an http(s) URL, trimmed, is returned alone, ahead of any
        // directSource.
        assertEquals(listOf("https://d/x.m3u8"), liveUrls(base, "u", "p", 7, directSource = " 0 ", customSid = " https://d/x.m3u8 "))
        assertEquals(listOf("http://d/m.mp4"), movieUrls(base, "u", "p", 5, "mkv", directSource = "http://d/m.mp4"))
        // An ftp source is not used. The id " 12 " is trimmed, and a null extension still leaves a
        // trailing dot.
        assertEquals(listOf("$base//series/u/p/12."), seriesEpisodeUrls(base, "u", "p", " 12 ", null, directSource = "ftp://d/e"))
        // The text "null" counts as no source, and an extension given as ".mkv" does not get a
        // second dot.
        assertEquals(listOf("$base//movie/u/p/5.mkv", "$base//movie/u/p/5."), movieUrls(base, "u", "p", 5, ".mkv", directSource = "null"))
    }

    @Test
    fun liveUrlsListExtensionsThenBareIdAndDropInvalidOnes() {
        val p = "$base//live/u%20s/p/7"
        assertEquals(
            listOf("$p.ts", "$p.m3u8", "$p.", p),
            liveUrls(base, "u s", "p", 7, directSource = "rtmp://x", customSid = "", containerExtension = ".ts",
                allowedOutputFormats = listOf(" m3u8 ", "ts")),
        )
        // An empty base gives no URLs at all.
        assertEquals(emptyList<String>(), liveUrls("", "u", "p", 7))
        assertEquals("$base//live/u/p/9", liveUrls(base, "u", "p", LiveStream(id = 9, directSource = "null")).last())
        // A LiveStream built without an id gives no URLs, even with an http direct source.
        assertEquals(emptyList<String>(), liveUrls(base, "u", "p", LiveStream(directSource = "http://d/x")))
    }

    @Test
    fun streamBaseComesFromServerInfo() {
        val server = "http://a.com/player_api.php"
        assertEquals("http://a.com/", streamBaseFrom(server, null))
        // A blank url in ServerInfo falls back to the server address, as with null info.
        assertEquals("http://a.com/", streamBaseFrom(server, ServerInfo(url = " ", port = "80")))
        // A protocol starting with https selects https_port; the url is trimmed.
        assertEquals("https://cdn.tv:443", streamBaseFrom(server, ServerInfo(" cdn.tv ", "80", "443", "https://")))
        // A blank https_port falls back to the plain port.
        assertEquals("https://cdn.tv:80", streamBaseFrom(server, ServerInfo("cdn.tv", "80", " ", "https")))
        assertEquals("http://cdn.tv:80", streamBaseFrom(server, ServerInfo("cdn.tv", "80", "443", null)))
        // With a url only, no port is appended.
        assertEquals("http://cdn.tv", streamBaseFrom(server, ServerInfo("cdn.tv")))
    }
}
