/*
 * Gson model of one get_vod_streams entry. All fields default to null, and category_id stays a
 * string, as it is in the category lists.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class Movie(
    val name: String? = null,
    @SerializedName("stream_id") val streamId: Int? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    val added: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("direct_source") val directSource: String? = null
)
