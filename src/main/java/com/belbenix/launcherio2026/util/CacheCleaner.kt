package com.belbenix.launcherio2026.util

import android.content.Context

object CacheCleaner {

    /** Apaga o conteúdo da pasta de cache do app (a pasta em si fica). */
    fun clearAppCache(context: Context) {
        // listFiles returns null when the folder cannot be listed, and then nothing is deleted.
        // Failed deletions are ignored.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
