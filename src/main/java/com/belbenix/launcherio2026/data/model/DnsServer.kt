/*
 * Named server address with an optional priority; every field defaults to null.
 */
package com.belbenix.launcherio2026.data.model

data class DnsServer(
    val name: String? = null,
    val url: String? = null,
    val priority: Int? = null
)
