/*
 * One episode inside get_series_info's per-season lists; custom_sid uses the JSON key itself as
 * the property name.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class SeriesEpisode(
    val id: String? = null,
    @SerializedName("episode_num") val episodeNum: Int? = null,
    val title: String? = null,
    val season: Int? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    val custom_sid: String? = null
)
