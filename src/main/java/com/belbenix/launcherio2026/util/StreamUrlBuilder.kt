/*
 * Builds playback URLs for live channels, movies and series episodes in the form
 * base/type/user/pass/id.extension. Each *Urls method first looks for a usable direct http(s)
 * source and returns only that. Otherwise it assembles an ordered candidate list, and the singular
 * methods pick one entry from it. Every base passes through normalizeStreamBase inside the path
 * builders, so callers may supply a raw server URL or the result of streamBaseFrom.
 */
package com.belbenix.launcherio2026.util

import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.data.model.ServerInfo
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object StreamUrlBuilder {

    fun normalizeApiBase(baseUrl: String): String {
        var url = baseUrl.trim().trimEnd(*charArrayOf())
        // Drops a trailing player_api.php or panel_api.php in any letter case, so an API endpoint
        // URL also works as a base.
        url = url.replace(Regex("/player_api\\.php$", RegexOption.IGNORE_CASE), "")
        url = url.replace(Regex("/panel_api\\.php$", RegexOption.IGNORE_CASE), "")
        url = url.replace(Regex("", RegexOption.IGNORE_CASE), "")
        return if (url.endsWith("/")) url else "$url/"
    }

    fun normalizeStreamBase(baseUrl: String): String =
        normalizeApiBase(baseUrl).trimEnd(*charArrayOf())

    fun streamBaseFrom(serverUrl: String, serverInfo: ServerInfo?): String {
        if (serverInfo == null) return normalizeStreamBase(serverUrl)

        val protocol = serverInfo.server_protocol
            ?.trim()
            ?.removeSuffix("://")
            ?.takeIf { it.isNotBlank() }
            ?: "http"
        val host = serverInfo.url?.trim().orEmpty()
        if (host.isBlank()) return normalizeStreamBase(serverUrl)

        // For https, port backs up a blank https_port; other protocols use port alone, and a blank
        // port is left out of the URL.
        val port = when (protocol.lowercase()) {
            "https" -> serverInfo.https_port?.trim().orEmpty().ifBlank {
                serverInfo.port?.trim().orEmpty()
            }
            else -> serverInfo.port?.trim().orEmpty()
        }

        return if (port.isBlank()) {
            "$protocol://$host"
        } else {
            "$protocol://$host:$port"
        }
    }

    fun resolveStreamId(stream: LiveStream): Int? = stream.streamId ?: stream.id

    /**
     * URLEncoder uses form encoding, which turns spaces into "+" while a literal plus is already
     * "%2B", so the swap affects spaces only: "a b+c" becomes "a%20b%2Bc".
     */
    private fun encodeSegment(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.toString())
            .replace("+", "%20")

    private fun useDirect(vararg sources: String?): String? {
        for (raw in sources) {
            val src = raw?.trim().orEmpty()
            if (src.isBlank() || src == "0" || src.equals("null", ignoreCase = true)) continue
            if (src.startsWith("http://") || src.startsWith("https://")) return src
        }
        return null
    }

    /**
     * Only user and pass are percent-encoded; id and extension go in as given.
     */
    private fun buildPath(
        streamBase: String,
        type: String,
        user: String,
        pass: String,
        id: String,
        extension: String
    ): String {
        val base = normalizeStreamBase(streamBase)
        val u = encodeSegment(user)
        val p = encodeSegment(pass)
        return "$base/$type/$u/$p/$id.$extension"
    }

    private fun buildPathExtensionless(
        streamBase: String,
        type: String,
        user: String,
        pass: String,
        id: String
    ): String {
        val base = normalizeStreamBase(streamBase)
        val u = encodeSegment(user)
        val p = encodeSegment(pass)
        return "$base/$type/$u/$p/$id"
    }

    /**
     * URLs candidatas de live, em ordem de preferência.
     */
    fun liveUrls(
        streamBase: String,
        user: String,
        pass: String,
        streamId: Int,
        directSource: String? = null,
        customSid: String? = null,
        containerExtension: String? = null,
        allowedOutputFormats: List<String> = emptyList()
    ): List<String> {
        // A usable direct or custom source is returned alone and skips the validity filter below.
        useDirect(directSource, customSid)?.let { return listOf(it) }

        val id = streamId.toString()
        // Insertion order sets the preference and repeats drop out. The container extension comes
        // first, then the allowed formats in their given order, so ".ts" with ["m3u8", "ts"]
        // yields ts, m3u8.
        val extensions = LinkedHashSet<String>()
        containerExtension?.trim()?.removePrefix(".")?.takeIf { it.isNotBlank() }?.let {
            extensions.add(it)
        }
        for (fmt in allowedOutputFormats) {
            fmt.trim().removePrefix(".").takeIf { it.isNotBlank() }?.let(extensions::add)
        }
        extensions.addAll(listOf("", "", ""))

        val urls = mutableListOf<String>()
        for (ext in extensions) {
            urls.add(buildPath(streamBase, "live", user, pass, id, ext))
        }
        urls.add(buildPathExtensionless(streamBase, "live", user, pass, id))
        // Candidates that fail URI parsing or lack an http(s) scheme or a host are dropped, so a
        // malformed base yields an empty list.
        return urls.distinct().filter { isValidStreamUrl(it) }
    }

    fun liveUrls(
        streamBase: String,
        sessionUser: String,
        sessionPass: String,
        stream: LiveStream,
        allowedOutputFormats: List<String> = emptyList()
    ): List<String> {
        val streamId = resolveStreamId(stream) ?: return emptyList()
        return liveUrls(
            streamBase = streamBase,
            user = sessionUser,
            pass = sessionPass,
            streamId = streamId,
            directSource = stream.directSource,
            customSid = stream.customSid,
            containerExtension = stream.containerExtension,
            allowedOutputFormats = allowedOutputFormats
        )
    }

    /** Prioriza a extensão pedida, senão a primeira URL. */
    fun live(
        streamBase: String,
        user: String,
        pass: String,
        streamId: Int,
        directSource: String? = null,
        extension: String = ""
    ): String {
        // Only the direct source is forwarded, so no container extension or output formats apply.
        // first() throws NoSuchElementException when every candidate was filtered out.
        val urls = liveUrls(streamBase, user, pass, streamId, directSource)
        return urls.firstOrNull { it.endsWith(".$extension") } ?: urls.first()
    }

    fun movieUrls(
        streamBase: String,
        user: String,
        pass: String,
        streamId: Int,
        containerExtension: String? = null,
        directSource: String? = null
    ): List<String> {
        // Unlike liveUrls, this list has no extensionless variant and no validity filter.
        useDirect(directSource)?.let { return listOf(it) }

        val id = streamId.toString()
        val preferred = containerExtension?.trim()?.takeIf { it.isNotBlank() }
        val extensions = LinkedHashSet<String>()
        if (preferred != null) {
            extensions.add(preferred.removePrefix("."))
        }
        extensions.addAll(listOf("", "", "", ""))

        return extensions.map { ext ->
            buildPath(streamBase, "movie", user, pass, id, ext)
        }
    }

    fun movie(
        streamBase: String,
        user: String,
        pass: String,
        streamId: Int,
        containerExtension: String? = null,
        directSource: String? = null
    ): String = movieUrls(streamBase, user, pass, streamId, containerExtension, directSource).first()

    fun seriesEpisodeUrls(
        streamBase: String,
        user: String,
        pass: String,
        episodeId: String,
        containerExtension: String? = null,
        directSource: String? = null
    ): List<String> {
        useDirect(directSource)?.let { return listOf(it) }

        val id = episodeId.trim()
        val preferred = containerExtension?.trim()?.takeIf { it.isNotBlank() }
        val extensions = LinkedHashSet<String>()
        if (preferred != null) {
            extensions.add(preferred.removePrefix("."))
        }
        extensions.addAll(listOf("", "", "", ""))
        return extensions.map { ext ->
            buildPath(streamBase, "series", user, pass, id, ext)
        }
    }

    fun seriesEpisode(
        streamBase: String,
        user: String,
        pass: String,
        episodeId: String,
        containerExtension: String? = null,
        directSource: String? = null
    ): String =
        seriesEpisodeUrls(streamBase, user, pass, episodeId, containerExtension, directSource).first()

    /**
     * The scheme check is case-sensitive. URI gives a null host for an authority it cannot read as
     * a server name, such as one with an underscore.
     */
    fun isValidStreamUrl(url: String): Boolean {
        return try {
            val uri = URI(url)
            uri.scheme in listOf("http", "https") && !uri.host.isNullOrBlank()
        } catch (_: Exception) {
            false
        }
    }
}
