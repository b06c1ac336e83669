/*
 * Enumerates three settings sub-screens: the menu, profile and language views.
 */
package com.belbenix.launcherio2026.ui.localization

enum class SettingsSubScreen { MENU, PROFILE, LANGUAGE }
