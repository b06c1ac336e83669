/*
 * Keeps the chosen language code in a private preferences file and maps it back through
 * AppLanguage.fromCode, which gets an empty string when nothing is saved.
 */
package com.belbenix.launcherio2026.util

import android.content.Context
import com.belbenix.launcherio2026.ui.localization.AppLanguage

/**
 * Idioma escolhido nas configurações; sem escolha salva, português.
 */
object LocaleManager {

    private const val PREFS_NAME = "launcher_locale"
    private const val KEY_LANGUAGE = "app_language"

    fun getSavedLanguage(context: Context): AppLanguage =
        AppLanguage.fromCode(
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, null).orEmpty()
        )

    /**
     * apply writes to disk in the background, but the in-memory value changes at once, so
     * getSavedLanguage called right after sees the new language.
     */
    fun saveLanguage(context: Context, language: AppLanguage) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LANGUAGE, language.code)
            .apply()
    }
}
