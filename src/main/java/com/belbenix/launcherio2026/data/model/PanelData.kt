/*
 * Groups the config payload's branding, security settings, DNS server list, app list and renewal
 * contact, each nullable.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class PanelData(
    val branding: Branding?,
    val security: PanelSecurity?,
    @SerializedName("dns_servers") val dnsServers: List<DnsServer>?,
    val apps: List<PanelApp>?,
    val renewal: RenewalContact? = null
)
