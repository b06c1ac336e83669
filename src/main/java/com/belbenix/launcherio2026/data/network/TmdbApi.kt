/*
 * Retrofit description of the TMDB discover and search endpoints. Each call takes the API key as a
 * query parameter and returns one page of results as a TmdbListResponse.
 */
package com.belbenix.launcherio2026.data.network

import com.belbenix.launcherio2026.data.model.TmdbListResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Filtros nulos são omitidos da query.
 */
interface TmdbApi {

    /**
     * Example: year = 2025 with sortBy = "popularity.desc" requests discover/movie with
     * primary_release_year=2025 and sort_by=popularity.desc, and no release-date filter.
     */
    @GET("discover/movie")
    suspend fun discoverMovies(
        @Query("api_key") apiKey: String,
        @Query("primary_release_year") year: Int? = null,
        @Query("primary_release_date.gte") releaseDateGte: String? = null,
        @Query("sort_by") sortBy: String? = null,
    ): TmdbListResponse

    @GET("discover/tv")
    suspend fun discoverTv(
        @Query("api_key") apiKey: String,
        @Query("first_air_date_year") year: Int? = null,
        @Query("sort_by") sortBy: String? = null,
    ): TmdbListResponse

    /**
     * Retrofit URL-encodes query, so a title containing spaces or accents can be passed as it is.
     */
    @GET("search/movie")
    suspend fun searchMovie(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
    ): TmdbListResponse

    @GET("search/tv")
    suspend fun searchTv(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
    ): TmdbListResponse
}
