/*
 * server_info block of the Xtream login answer; the ports arrive as strings and timestamp_now
 * arrives as a number.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class ServerInfo(
    val url: String? = null,
    val port: String? = null,
    val https_port: String? = null,
    val server_protocol: String? = null,
    @SerializedName("timestamp_now") val timestampNow: Long? = null
)
