/*
 * Retrofit description of an Xtream panel's player_api.php. Each call sends the account's username
 * and password as query parameters and selects the endpoint through a fixed action parameter, and
 * the Gson converter that NetworkClient adds maps the JSON answer to the model types. An instance
 * talks to the one server whose base URL it was created with.
 */
package com.belbenix.launcherio2026.data.api

import com.belbenix.launcherio2026.data.model.Category
import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.data.model.Movie
import com.belbenix.launcherio2026.data.model.Series
import com.belbenix.launcherio2026.data.model.SeriesInfoResponse
import com.belbenix.launcherio2026.data.model.ShortEpgResponse
import com.belbenix.launcherio2026.data.model.XtreamLoginResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Chamadas do player_api.php do Xtream; um category_id nulo é omitido e traz todas as categorias.
 */
interface XtreamService {

    /**
     * No action parameter: the bare player_api.php request is the one answered with the user_info
     * and server_info blocks.
     */
    @GET("player_api.php")
    suspend fun login(
        @Query("username") username: String,
        @Query("password") password: String,
    ): XtreamLoginResponse

    /**
     * Category lists supply the category_id strings that the stream calls below accept.
     */
    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String,
    ): List<Category>

    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?,
    ): List<LiveStream>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(
        @Query("username") username: String,
        @Query("password") password: String,
    ): List<Category>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?,
    ): List<Movie>

    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String,
    ): List<Category>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?,
    ): List<Series>

    /**
     * series_id is the numeric id from a get_series entry, and the answer groups that series'
     * episodes by season.
     */
    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: Int,
    ): SeriesInfoResponse

    /**
     * limit is passed through as the number of listings requested for the channel given by
     * stream_id.
     */
    @GET("player_api.php?action=get_short_epg")
    suspend fun getShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("stream_id") streamId: Int,
        @Query("limit") limit: Int,
    ): ShortEpgResponse
}
