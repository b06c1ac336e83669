/*
 * Models the panel's config reply: a success flag, panel and device metadata, a nullable PanelData
 * payload and a nullable error string.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class PanelConfigResponse(
    val success: Boolean,
    @SerializedName("panel_url") val panelUrl: String?,
    @SerializedName("device_id") val deviceId: String?,
    @SerializedName("updated_at") val updatedAt: String?,
    val data: PanelData?,
    val error: String?
)
