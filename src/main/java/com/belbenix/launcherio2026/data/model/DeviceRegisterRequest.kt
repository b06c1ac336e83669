/*
 * Body that PanelApi.registerDevice posts; only the device id is non-null, while model and name
 * may be null.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class DeviceRegisterRequest(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_model") val deviceModel: String?,
    @SerializedName("device_name") val deviceName: String?
)
