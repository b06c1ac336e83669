/*
 * Keeps one Xtream login in a private SharedPreferences file and rebuilds it on read. saveSession
 * writes every field plus a logged-in flag. getSession returns null unless the flag, server URL,
 * username and password are all present, and it normalizes both URLs through StreamUrlBuilder.
 * clearSession wipes the file but keeps the IPTV reset acknowledgement.
 */
package com.belbenix.launcherio2026.data.session

import android.content.Context
import android.content.SharedPreferences
import com.belbenix.launcherio2026.util.StreamUrlBuilder

class SessionManager(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun saveSession(session: XtreamSession) {
        prefs.edit()
            .putString(KEY_SERVER_URL, session.serverUrl)
            .putString(KEY_STREAM_BASE_URL, session.streamBaseUrl)
            .putString(KEY_SERVER_NAME, session.serverName)
            .putString(KEY_USERNAME, session.username)
            .putString(KEY_PASSWORD, session.password)
            .putBoolean(KEY_LOGGED_IN, true)
            .putString(
                KEY_ALLOWED_FORMATS,
                session.allowedOutputFormats.joinToString(","),
            )
            .apply()
    }

    fun getSession(): XtreamSession? {
        // The flag is checked first, so a cleared or never-saved session returns null before any
        // other key is read.
        if (!prefs.getBoolean(KEY_LOGGED_IN, false)) return null
        val serverUrl = prefs.getString(KEY_SERVER_URL, null) ?: return null
        val username = prefs.getString(KEY_USERNAME, null) ?: return null
        val password = prefs.getString(KEY_PASSWORD, null) ?: return null
        // The stream base falls back to the stored server URL when its key is absent. Formats are
        // trimmed and empties dropped, e.g. "ts, m3u8,," becomes [ts, m3u8].
        return XtreamSession(
            serverUrl = StreamUrlBuilder.normalizeStreamBase(serverUrl),
            serverName = prefs.getString(KEY_SERVER_NAME, "").orEmpty(),
            username = username,
            password = password,
            streamBaseUrl =
                StreamUrlBuilder.normalizeStreamBase(
                    prefs.getString(KEY_STREAM_BASE_URL, null) ?: serverUrl,
                ),
            allowedOutputFormats =
                prefs.getString(KEY_ALLOWED_FORMATS, null)
                    ?.split(",")
                    ?.map { it.trim() }
                    ?.filter { it.isNotEmpty() }
                    .orEmpty(),
        )
    }

    /** Remove credenciais e sessão; preserva [iptvResetAck]. */
    fun clearSession() {
        // The ack is read before clear(), because clear() also removes this key.
        val ack = iptvResetAck
        prefs.edit().clear().apply()
        // Zero is the getter's default, so it needs no rewrite.
        if (ack > 0) {
            prefs.edit().putInt(KEY_IPTV_RESET_ACK, ack).apply()
        }
    }

    /** Último nonce de reset do IPTV aplicado localmente. */
    var iptvResetAck: Int
        get() = prefs.getInt(KEY_IPTV_RESET_ACK, 0)
        set(nonce) {
            prefs.edit().putInt(KEY_IPTV_RESET_ACK, nonce).apply()
        }

    /**
     * This needs a fully readable session, not just the flag.
     */
    fun isLoggedIn(): Boolean = getSession() != null

    companion object {
        private const val PREFS_NAME = "launcher_xtream_session"
        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_STREAM_BASE_URL = "stream_base_url"
        private const val KEY_SERVER_NAME = "server_name"
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
        private const val KEY_LOGGED_IN = "logged_in"
        private const val KEY_ALLOWED_FORMATS = "allowed_output_formats"
        private const val KEY_IPTV_RESET_ACK = "iptv_reset_ack"
    }
}
