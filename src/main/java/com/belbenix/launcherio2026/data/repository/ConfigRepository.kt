package com.belbenix.launcherio2026.data.repository

import android.content.Context
import android.os.Build
import com.belbenix.launcherio2026.data.model.DeviceRegisterRequest
import com.belbenix.launcherio2026.data.model.PanelData
import com.belbenix.launcherio2026.data.network.NetworkClient
import com.belbenix.launcherio2026.util.DeviceIdManager
import kotlinx.coroutines.CancellationException

class ConfigRepository(context: Context) {
    private val appContext = context.applicationContext

    /** Último config obtido com sucesso. */
    var cached: PanelData? = null
        private set

    fun getDeviceId(): String = DeviceIdManager.getOrCreateId(appContext)

    /**
     * Regista o aparelho no painel (best-effort) e busca o config.
     * Se o registro falhar, a busca ainda é tentada.
     */
    suspend fun registerAndFetchConfig(): Result<PanelData> {
        val deviceId = getDeviceId()
        try {
            // A blank model is sent as null rather than an empty string.
            val deviceModel = Build.MODEL?.takeIf { it.isNotBlank() }
            // Any exception from registration is swallowed, so a config fetch is always attempted
            // afterwards.
            NetworkClient.panelApi.registerDevice(
                DeviceRegisterRequest(
                    deviceId,
                    deviceModel,
                    deviceModel,
                ),
            )
        } catch (_: Exception) {
            // Falha no registro não bloqueia a busca do config.
        }
        return fetchConfig()
    }

    /**
     * Busca a configuração remota do launcher.
     * Em falha retorna o último config em cache, se houver.
     */
    suspend fun fetchConfig(allowCacheFallback: Boolean = true): Result<PanelData> {
        val deviceId = getDeviceId()
        return try {
            val response = NetworkClient.panelApi.getConfig(deviceId)
            val data = response.data
            if (response.success && data != null) {
                // The cache is replaced only by a successful reply that carries data.
                cached = data
                Result.success(data)
            } else {
                // A reply without success or data is a failure even when a cache exists; only
                // thrown exceptions fall back to the cache.
                Result.failure(Exception(response.error ?: "Resposta inválida do painel"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The return inside let exits fetchConfig itself, so a thrown error yields the cached
            // config as success; with no cache, or when the fallback is disabled, the exception is
            // returned.
            if (allowCacheFallback) cached?.let { return Result.success(it) }
            Result.failure(e)
        }
    }
}
