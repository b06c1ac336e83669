/*
 * Holds one app entry from the panel's JSON, mapping its snake_case keys onto Kotlin properties
 * through Gson's SerializedName.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class PanelApp(
    val id: Int,
    val name: String?,
    @SerializedName("package_name") val packageName: String?,
    @SerializedName("icon_url") val iconUrl: String?,
    @SerializedName("apk_url") val apkUrl: String?,
    @SerializedName("sort_order") val sortOrder: Int = 0
)
