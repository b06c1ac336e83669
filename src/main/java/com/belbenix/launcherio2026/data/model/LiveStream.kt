/*
 * Gson model of one get_live_streams entry. Every field defaults to null, so a key the server
 * leaves out stays null instead of failing the parse.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class LiveStream(
    val name: String? = null,
    @SerializedName("stream_id") val streamId: Int? = null,
    val id: Int? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("direct_source") val directSource: String? = null,
    @SerializedName("custom_sid") val customSid: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null
)
