/*
 * Top-level answer of XtreamService.login; each block is null when the JSON lacks it.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class XtreamLoginResponse(
    @SerializedName("user_info") val userInfo: UserInfo? = null,
    @SerializedName("server_info") val serverInfo: ServerInfo? = null
)
