package com.belbenix.launcherio2026.data.model

/**
 * get_series_info answer: episodes keyed by season number as a string ("1", "2", ...).
 */
data class SeriesInfoResponse(
    val info: SeriesInfo? = null,
    val episodes: Map<String, List<SeriesEpisode>>? = null
)

/**
 * Only name and plot are read from the info object.
 */
data class SeriesInfo(
    val name: String? = null,
    val plot: String? = null
)
