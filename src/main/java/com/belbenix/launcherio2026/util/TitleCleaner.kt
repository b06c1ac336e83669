/*
 * Turns a raw title into a search string by applying a fixed chain of regex replacements and then
 * trimming; null or blank input returns an empty string at once.
 */
package com.belbenix.launcherio2026.util

object TitleCleaner {

    /**
     * Remove ruídos do título para uso em busca.
     */
    fun cleanForSearch(raw: String?): String {
        if (raw.isNullOrBlank()) return ""

        var title = raw
            .replace(Regex(""), "")
            .replace(Regex(""), "")

        title = title
            .replace(
                Regex(
                    "",
                    RegexOption.IGNORE_CASE
                ),
                ""
            )

        return title.replace(Regex(""), " ").trim()
    }
}
