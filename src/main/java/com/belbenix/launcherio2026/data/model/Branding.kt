/*
 * Gson model for the panel's branding block: an optional app name, logo address and wallpaper
 * address.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class Branding(
    @SerializedName("app_name") val appName: String? = null,
    @SerializedName("logo_url") val logoUrl: String? = null,
    @SerializedName("wallpaper_url") val wallpaperUrl: String? = null
)
