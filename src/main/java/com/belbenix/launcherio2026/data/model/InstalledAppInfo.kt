/*
 * Pairs a package name with the label to show for it.
 */
package com.belbenix.launcherio2026.data.model

data class InstalledAppInfo(
    val packageName: String,
    val label: String
)
