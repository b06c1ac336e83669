/*
 * Holds optional renewal contact details sent by the panel: a phone number, a message and a
 * WhatsApp URL.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class RenewalContact(
    @SerializedName("contact_phone") val contactPhone: String? = null,
    @SerializedName("contact_message") val contactMessage: String? = null,
    @SerializedName("whatsapp_url") val whatsappUrl: String? = null
)
