/*
 * Overview, poster address, title and release year for one title, each of which may be null.
 */
package com.belbenix.launcherio2026.data.model

data class TmdbDetails(
    val overview: String?,
    val posterUrl: String?,
    val title: String?,
    val releaseYear: String?
)
