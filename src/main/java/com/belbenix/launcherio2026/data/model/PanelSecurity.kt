/*
 * Carries the panel's security switches read from snake_case JSON keys: launcher blocking with its
 * message, a settings lock with a stored hash, and an integer IPTV reset nonce.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class PanelSecurity(
    @SerializedName("launcher_blocked") val launcherBlocked: Boolean = false,
    @SerializedName("block_message") val blockMessage: String? = null,
    @SerializedName("settings_lock_enabled") val settingsLockEnabled: Boolean = false,
    @SerializedName("settings_lock_hash") val settingsLockHash: String? = null,
    @SerializedName("iptv_reset_nonce") val iptvResetNonce: Int = 0
)
