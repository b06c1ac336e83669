/*
 * Holds one Xtream login; the stream base defaults to the server URL, and formats default to
 * empty.
 */
package com.belbenix.launcherio2026.data.session

data class XtreamSession(
    val serverUrl: String,
    val serverName: String,
    val username: String,
    val password: String,
    val streamBaseUrl: String = serverUrl,
    val allowedOutputFormats: List<String> = emptyList(),
)
