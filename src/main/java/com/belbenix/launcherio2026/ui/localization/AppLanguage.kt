/*
 * Ties each supported language code to an enum entry and its display-name key, with lookup by
 * code.
 */
package com.belbenix.launcherio2026.ui.localization

enum class AppLanguage(val code: String, val displayNameKey: String) {
    PORTUGUESE("pt", "portuguese"),
    ENGLISH("en", "english"),
    SPANISH("es", "spanish");

    companion object {
        fun fromCode(code: String): AppLanguage {
            // Matching is exact; any unmatched code falls back to PORTUGUESE.
            return entries.firstOrNull { it.code == code } ?: PORTUGUESE
        }
    }
}
