/*
 * Gson model of one TMDB list result. title and release_date are filled for movies, and name and
 * first_air_date for TV shows.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class TmdbMediaResult(
    val id: Int? = null,
    val title: String? = null,
    val name: String? = null,
    val overview: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null
)

/**
 * Wrapper for the results array that every TmdbApi call returns.
 */
data class TmdbListResponse(
    val results: List<TmdbMediaResult>? = null
)
