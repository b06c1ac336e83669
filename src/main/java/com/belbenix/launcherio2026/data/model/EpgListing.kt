package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

/**
 * One get_short_epg entry; as in the Xtream protocol, title and description arrive Base64-encoded.
 */
data class EpgListing(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val start: String? = null,
    val end: String? = null,
    @SerializedName("start_timestamp") val startTimestamp: String? = null,
    @SerializedName("stop_timestamp") val stopTimestamp: String? = null
)

/**
 * Wraps get_short_epg. When epg_listings is absent, this leaves null rather than an empty list.
 */
data class ShortEpgResponse(
    @SerializedName("epg_listings") val epgListings: List<EpgListing>? = null
)
