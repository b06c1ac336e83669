/*
 * Item ready for display; only the poster, backdrop and year may be null.
 */
package com.belbenix.launcherio2026.data.model

data class TmdbHomeItem(
    val id: Int,
    val title: String,
    val overview: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val year: String?,
    val mediaType: String
)
