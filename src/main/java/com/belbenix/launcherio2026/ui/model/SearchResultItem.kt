/*
 * Holds one search hit: its display text and kind, plus an optional source object (movie, series,
 * live stream or panel app) or a package name.
 */
package com.belbenix.launcherio2026.ui.model

import com.belbenix.launcherio2026.data.model.LiveStream
import com.belbenix.launcherio2026.data.model.Movie
import com.belbenix.launcherio2026.data.model.PanelApp
import com.belbenix.launcherio2026.data.model.Series

data class SearchResultItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val kind: SearchResultKind,
    val posterUrl: String? = null,
    val movie: Movie? = null,
    val series: Series? = null,
    val live: LiveStream? = null,
    val panelApp: PanelApp? = null,
    val packageName: String? = null
)
