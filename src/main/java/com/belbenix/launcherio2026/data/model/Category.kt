/*
 * Category id and display name, as the Xtream category endpoints send them.
 */
package com.belbenix.launcherio2026.data.model

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("category_id") val categoryId: String,
    @SerializedName("category_name") val categoryName: String
)
