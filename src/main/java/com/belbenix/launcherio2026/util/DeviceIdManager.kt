package com.belbenix.launcherio2026.util

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * Identificador do aparelho junto ao painel, gerado uma vez e guardado.
 */
object DeviceIdManager {

    private const val PREFS_NAME = "launcher_device"
    private const val KEY_DEVICE_ID = "device_id"

    /**
     * Returns the stored id. Only the first call picks one and stores it.
     */
    fun getOrCreateId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The stored id is returned first, so the device keeps the same id even if ANDROID_ID
        // changes later.
        prefs.getString(KEY_DEVICE_ID, null)?.let { return it }
        // The Android id is used when the system has one; otherwise a random id is made.
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() }
            ?: UUID.randomUUID().toString().replace("-", "")
        // apply writes to disk in the background. The id is returned at once from memory.
        prefs.edit().putString(KEY_DEVICE_ID, id).apply()
        return id
    }

    /** Código curto exibido na tela, por exemplo "A1B2-C3D4". */
    fun getDisplayCode(context: Context): String =
        getOrCreateId(context).take(8).uppercase().chunked(4).joinToString("-")
}
