package com.belbenix.launcherio2026.ui.model

/**
 * What a search result opens: a detail page, a live channel, or an app.
 */
enum class SearchResultKind { MOVIE, SERIES, LIVE, PANEL_APP, INSTALLED_APP }
