/*
 * One get_series entry. releaseDate keeps its camel-case JSON key, and SeriesItem shows its first
 * four characters as the year.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class Series(
    @SerializedName("series_id") val seriesId: Int? = null,
    val name: String? = null,
    val cover: String? = null,
    val plot: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("releaseDate") val releaseDate: String? = null,
    @SerializedName("last_modified") val lastModified: String? = null
)
