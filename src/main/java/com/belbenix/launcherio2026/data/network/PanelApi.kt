/*
 * Retrofit calls to the panel: registering this device and fetching the launcher configuration for
 * a device id.
 */
package com.belbenix.launcherio2026.data.network

import com.belbenix.launcherio2026.data.model.DeviceRegisterRequest
import com.belbenix.launcherio2026.data.model.PanelConfigResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PanelApi {

    /**
     * Declared without a return type, so the response body is not read.
     */
    @POST("api/devices/register")
    suspend fun registerDevice(@Body request: DeviceRegisterRequest)

    @GET("api/launcher/config")
    suspend fun getConfig(@Query("device_id") deviceId: String): PanelConfigResponse
}
