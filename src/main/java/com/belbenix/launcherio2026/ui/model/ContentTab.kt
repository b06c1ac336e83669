/*
 * Names the four content categories: live, movie, series and TV.
 */
package com.belbenix.launcherio2026.ui.model

enum class ContentTab {
    LIVE,
    MOVIE,
    SERIES,
    TV
}
