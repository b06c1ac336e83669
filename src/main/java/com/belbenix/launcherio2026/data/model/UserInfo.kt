/*
 * user_info block of the Xtream login answer. Both exp_date and expiry_date are mapped, and status
 * and both dates stay unparsed strings.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class UserInfo(
    val auth: String? = null,
    val status: String? = null,
    @SerializedName("exp_date") val expDate: String? = null,
    @SerializedName("expiry_date") val expiryDate: String? = null,
    val message: String? = null,
    @SerializedName("allowed_output_formats") val allowedOutputFormats: List<String>? = null
)
