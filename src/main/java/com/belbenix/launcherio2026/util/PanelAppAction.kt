package com.belbenix.launcherio2026.util

/** Resultado de abrir um app do painel. */
enum class PanelAppAction {
    OPENED,
    /**
     * The APK was downloaded and the system installer was started; the app is not installed yet.
     */
    INSTALLING,
    FAILED
}
