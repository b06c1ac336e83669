package com.belbenix.launcherio2026.data.network

import com.belbenix.launcherio2026.data.api.XtreamService
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkClient {

    /** Endereço do painel; a propriedade launcherio.panel.url aponta para outro servidor. */
    var panelBaseUrl: String = System.getProperty("launcherio.panel.url") ?: "https://painel.example/"

    /** Endereço do TMDB; a propriedade launcherio.tmdb.url aponta para outro servidor. */
    var tmdbBaseUrl: String = System.getProperty("launcherio.tmdb.url") ?: "https://api.themoviedb.org/3/"

    /**
     * Every Retrofit instance shares this one client, so connections and threads are pooled across
     * all services.
     */
    val okHttpClient: OkHttpClient = OkHttpClient()

    // One service per base URL, so a changed setting takes effect on the next access.
    private val panelApis = ConcurrentHashMap<String, PanelApi>()
    private val tmdbApis = ConcurrentHashMap<String, TmdbApi>()

    /**
     * The URL is read on each access, so a caller that keeps the returned service keeps the old
     * URL after a change.
     */
    val panelApi: PanelApi
        get() = panelBaseUrl.let { url -> panelApis.getOrPut(url) { retrofit(url).create(PanelApi::class.java) } }

    val tmdbApi: TmdbApi
        get() = tmdbBaseUrl.let { url -> tmdbApis.getOrPut(url) { retrofit(url).create(TmdbApi::class.java) } }

    /**
     * This is not cached: each call builds a new Retrofit over the shared client.
     */
    fun createXtreamService(baseUrl: String): XtreamService =
        retrofit(baseUrl).create(XtreamService::class.java)

    // Retrofit requires the base URL to end with a slash.
    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
