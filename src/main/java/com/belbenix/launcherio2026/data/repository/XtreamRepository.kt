/*
 * Wraps an Xtream-style service client around one mutable session. Login tries each DNS server in
 * priority order and binds the first one that accepts the account. Later catalog calls read the
 * bound service and credentials, and they throw through `error()` if nothing is bound, so
 * `loginWithServers` or `checkSession` must run first. `checkSession` rebinds the session, logs in
 * again and refreshes the stream base and output formats. Keyword helpers pick kids, music or
 * release categories from fetched lists.
 */
package com.belbenix.launcherio2026.data.repository

import com.belbenix.launcherio2026.data.api.XtreamService
import com.belbenix.launcherio2026.data.model.Category
import com.belbenix.launcherio2026.data.model.DnsServer
import com.belbenix.launcherio2026.data.model.EpgListing
import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.data.model.Movie
import com.belbenix.launcherio2026.data.model.Series
import com.belbenix.launcherio2026.data.model.SeriesInfoResponse
import com.belbenix.launcherio2026.data.model.SessionCheckResult
import com.belbenix.launcherio2026.data.network.NetworkClient
import com.belbenix.launcherio2026.data.session.XtreamSession
import com.belbenix.launcherio2026.util.StreamUrlBuilder
import com.belbenix.launcherio2026.util.XtreamAccountStatus
import com.belbenix.launcherio2026.util.XtreamAccountValidator
import com.belbenix.launcherio2026.util.XtreamBlockReason

class XtreamRepository {

    /**
     * Only `bindSession` and `clearActiveSession` change these together, so service and session
     * always point at the same server.
     */
    private var activeService: XtreamService? = null
    private var activeSession: XtreamSession? = null

    val session: XtreamSession?
        get() = activeSession

    /**
     * Builds a new service client for `session.serverUrl` on every call, replacing any previously
     * bound one.
     */
    fun bindSession(session: XtreamSession) {
        activeSession = session
        activeService = NetworkClient.createXtreamService(session.serverUrl)
    }

    fun clearActiveSession() {
        activeService = null
        activeSession = null
    }

    /**
     * Testa o login em TODOS os DNS ativos (em ordem de prioridade) até conseguir autenticar.
     */
    suspend fun loginWithServers(
        servers: List<DnsServer>,
        username: String,
        password: String,
    ): Result<XtreamSession> {
        // Servers with a null or blank URL are dropped before sorting. `sortedBy` is stable, so
        // servers with equal priority keep their list order.
        val activeServers = servers
            .filter { !it.url.isNullOrBlank() }
            .sortedBy { it.priority }

        // This fails without any network call when no usable server remains.
        if (activeServers.isEmpty()) {
            return Result.failure(Exception("Nenhum DNS ativo no painel. Cadastre um servidor em painel.example/app"))
        }

        // Only the most recent failure is kept, so a total failure reports the last server tried,
        // not the first.
        var lastError: Throwable? = null
        for (server in activeServers) {
            // The `!!` cannot throw here because the filter above removed null URLs.
            val baseUrl = StreamUrlBuilder.normalizeStreamBase(server.url!!.trim())
            try {
                val service = NetworkClient.createXtreamService(baseUrl)
                val response = service.login(username, password)
                val userInfo = response.userInfo
                val serverInfo = response.serverInfo
                // The validator sees the server's current timestamp, so expiry checks can use
                // server time rather than device time.
                when (val check = XtreamAccountValidator.evaluate(userInfo, serverInfo?.timestampNow)) {
                    XtreamAccountStatus.Valid -> {
                        // A `Valid` status with no user info is still treated as a refused login,
                        // and the loop moves on to the next server.
                        if (userInfo == null) {
                            lastError = Exception("Servidor ${server.name} recusou o login")
                            continue
                        }
                        // The stream base comes from the login URL combined with the returned
                        // server info, so it can differ from `baseUrl`.
                        val streamBase = StreamUrlBuilder.streamBaseFrom(baseUrl, serverInfo)
                        val session = XtreamSession(
                            serverUrl = baseUrl,
                            serverName = server.name ?: "Servidor",
                            username = username,
                            password = password,
                            streamBaseUrl = streamBase,
                            allowedOutputFormats = userInfo.allowedOutputFormats.orEmpty(),
                        )
                        // The session is bound before returning, so catalog calls work right away.
                        // Servers after the first accepting one are never contacted.
                        bindSession(session)
                        return Result.success(session)
                    }
                    is XtreamAccountStatus.Invalid -> {
                        // An account the server rejects is recorded as an error, and the next
                        // server is still tried.
                        lastError = Exception(check.message)
                    }
                }
            } catch (e: Exception) {
                // Network and parsing failures are recorded the same way and do not stop the loop.
                lastError = e
            }
        }

        return Result.failure(
            lastError ?: Exception(
                "Nenhum dos ${activeServers.size} DNS aceitou este usuário e senha. " +
                    "Verifique as credenciais ou peça ao administrador para adicionar outro DNS."
            )
        )
    }

    /**
     * The given session is bound before the login attempt. Even when the check fails, the
     * repository is left pointing at this session's server.
     */
    suspend fun checkSession(session: XtreamSession): SessionCheckResult {
        return try {
            bindSession(session)
            val response = activeService?.login(session.username, session.password)
            when (
                val status = XtreamAccountValidator.evaluate(
                    userInfo = response?.userInfo,
                    serverTimestampSec = response?.serverInfo?.timestampNow,
                )
            ) {
                XtreamAccountStatus.Valid -> {
                    // This is the only path that returns a null session, signalling that the list
                    // no longer exists.
                    if (response == null || response.userInfo == null) {
                        return SessionCheckResult(
                            session = null,
                            accountStatus = XtreamAccountStatus.Invalid(
                                XtreamBlockReason.NOT_FOUND,
                                "Lista IPTV não encontrada. Renove seu acesso.",
                            ),
                        )
                    }
                    val streamBase = StreamUrlBuilder.streamBaseFrom(session.serverUrl, response.serverInfo)
                    // Credentials and server URL are kept. Output formats are replaced only by a
                    // non-empty server list. For example, if the server returns `[]` and the
                    // session had `["m3u8","ts"]`, the latter is kept.
                    val refreshed = session.copy(
                        streamBaseUrl = streamBase,
                        allowedOutputFormats = response.userInfo.allowedOutputFormats
                            ?.takeIf { it.isNotEmpty() }
                            ?: session.allowedOutputFormats,
                    )
                    // Only the session is replaced. The bound service stays valid because the copy
                    // keeps the same `serverUrl`.
                    activeSession = refreshed
                    SessionCheckResult(session = refreshed, accountStatus = XtreamAccountStatus.Valid)
                }
                is XtreamAccountStatus.Invalid -> SessionCheckResult(
                    session = session,
                    accountStatus = status,
                )
            }
        } catch (_: Exception) {
            // Any exception becomes a `NOT_FOUND` status, but the original session is returned so
            // callers can keep it.
            SessionCheckResult(
                session = session,
                accountStatus = XtreamAccountStatus.Invalid(
                    XtreamBlockReason.NOT_FOUND,
                    "Não foi possível validar sua lista IPTV. Verifique a conexão e tente atualizar.",
                ),
            )
        }
    }

    /**
     * This reduces `checkSession` to the refreshed session when valid, or null for any invalid or
     * failed check.
     */
    suspend fun validateSession(session: XtreamSession): XtreamSession? {
        val result = checkSession(session)
        return if (result.accountStatus is XtreamAccountStatus.Valid) result.session else null
    }

    /**
     * `error` throws `IllegalStateException`, so every catalog call below fails this way until a
     * session is bound.
     */
    private fun service(): XtreamService =
        activeService ?: error("Sessão Xtream não iniciada")

    private fun session(): XtreamSession =
        activeSession ?: error("Sessão Xtream não iniciada")

    // --- Live TV ---
    suspend fun getLiveCategories(): List<Category> =
        service().getLiveCategories(session().username, session().password)

    /**
     * A null `categoryId` is passed through unchanged. This is how `getLancamentosMovies` requests
     * the uncategorized list.
     */
    suspend fun getLiveStreams(categoryId: String? = null): List<LiveStream> =
        service().getLiveStreams(session().username, session().password, categoryId = categoryId)

    // --- VOD ---
    suspend fun getVodCategories(): List<Category> =
        service().getVodCategories(session().username, session().password)

    suspend fun getVodStreams(categoryId: String? = null): List<Movie> =
        service().getVodStreams(session().username, session().password, categoryId = categoryId)

    // --- Series ---
    suspend fun getSeriesCategories(): List<Category> =
        service().getSeriesCategories(session().username, session().password)

    suspend fun getSeries(categoryId: String? = null): List<Series> =
        service().getSeries(session().username, session().password, categoryId = categoryId)

    suspend fun getSeriesInfo(seriesId: Int): SeriesInfoResponse =
        service().getSeriesInfo(session().username, session().password, seriesId = seriesId)

    /**
     * Returns at most `limit` entries as requested from the server, and a missing listings field
     * becomes an empty list.
     */
    suspend fun getShortEpg(streamId: Int, limit: Int = 12): List<EpgListing> =
        service().getShortEpg(session().username, session().password, streamId = streamId, limit = limit)
            .epgListings.orEmpty()

    /**
     * Matching is a case-insensitive substring test. When nothing matches, the first three
     * categories are returned, or fewer if the list is shorter.
     */
    fun filterKidsCategories(categories: List<Category>): List<Category> {
        val keywords = listOf("infantil", "kids", "criança", "crianca", "desenho", "family", "família", "familia")
        return categories.filter { cat ->
            keywords.any { kw -> cat.categoryName.contains(kw, ignoreCase = true) }
        }.ifEmpty { categories.take(3) }
    }

    /**
     * Same matching as the kids filter, but the fallback is the first two categories.
     */
    fun filterMusicCategories(categories: List<Category>): List<Category> {
        val keywords = listOf("música", "musica", "music", "radio", "rádio", "hits", "clip")
        return categories.filter { cat ->
            keywords.any { kw -> cat.categoryName.contains(kw, ignoreCase = true) }
        }.ifEmpty { categories.take(2) }
    }

    /**
     * Both the movie and series release lookups share these keywords. Keyword order matters to
     * `findCategoryId`.
     */
    private val lancamentosKeywords = listOf(
        "lançamento",
        "lancamento",
        "lançamentos",
        "lancamentos",
        "novidade",
        "novidades",
        "recente",
        "recentes",
        "estreia",
        "latest",
    )

    /**
     * Keywords are tried in order, and within a keyword, categories are tried in list order. If
     * the matched category has a null id, the search moves to the next keyword rather than the
     * next category.
     */
    fun findCategoryId(categories: List<Category>, keywords: List<String>): String? {
        if (keywords.isEmpty()) return null
        val normalized = categories.map { cat -> cat to normalizeCategoryName(cat.categoryName) }
        for (keyword in keywords) {
            val kw = normalizeCategoryName(keyword)
            if (kw.isEmpty()) continue
            val match = normalized.firstOrNull { (_, name) -> name.contains(kw) }
            if (match != null) {
                match.first.categoryId?.let { return it }
            }
        }
        return null
    }

    /**
     * Non-ASCII letters are dropped, not transliterated. "Lançamentos HD" becomes "lanamentoshd",
     * and the keyword "lançamento" becomes "lanamento", which matches. "Kids+" becomes "kidsplus".
     */
    private fun normalizeCategoryName(name: String): String {
        return name.lowercase()
            .replace("+", "plus")
            .replace(Regex("[^a-z0-9]"), "")
    }

    /**
     * When no release category is found, the full VOD list is fetched instead. Items are
     * deduplicated by `streamId`, sorted newest first by `added`, and trimmed to `limit`.
     */
    suspend fun getLancamentosMovies(limit: Int = 20): List<Movie> {
        val categories = getVodCategories()
        val categoryId = findCategoryId(categories, lancamentosKeywords)
        val streams = if (categoryId != null) {
            getVodStreams(categoryId)
        } else {
            getVodStreams()
        }
        // A missing or non-numeric `added` counts as 0, so such items sink to the end.
        return streams
            .distinctBy { it.streamId }
            .sortedByDescending { it.added?.toLongOrNull() ?: 0L }
            .take(limit)
    }

    suspend fun getLancamentosSeries(limit: Int = 20): List<Series> {
        val categories = getSeriesCategories()
        // Unlike movies, series return an empty list when no release category is found, instead of
        // falling back to every series.
        val categoryId = findCategoryId(categories, lancamentosKeywords) ?: return emptyList()
        val streams = getSeries(categoryId)
        // Sorting uses `lastModified` with the same 0 fallback for missing or non-numeric values.
        return streams
            .distinctBy { it.seriesId }
            .sortedByDescending { it.lastModified?.toLongOrNull() ?: 0L }
            .take(limit)
    }
}
