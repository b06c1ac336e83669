/*
 * Opens an app listed on a panel by launching an installed package or by downloading and
 * installing its APK. openPanelApp first looks for an installed package by the panel's package
 * hint, then the built-in name table, then launcher labels. If none is installed it tries the APK
 * URL, and then a direct launch of the hint. The APK path runs on the IO dispatcher and reads the
 * package name from the downloaded archive. It launches that package if present, or else hands the
 * file to the system installer through a FileProvider URI. Launching uses the package's launch
 * intent and falls back to a LEANBACK_LAUNCHER activity.
 */
package com.belbenix.launcherio2026.util

import android.content.Context
import androidx.core.content.FileProvider
import com.belbenix.launcherio2026.data.model.PanelApp
import com.belbenix.launcherio2026.data.network.NetworkClient
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

object AppLauncher {

    /**
     * Keys are lowercase display names and values are package names; several keys share one
     * package, and buildPackageCandidates matches keys exactly and by substring.
     */
    private val knownPackages = mapOf(
        "youtube" to "com.google.android.youtube.tv",
        "netflix" to "com.netflix.ninja",
        "prime video" to "com.amazon.amazonvideo.livingroom",
        "amazon prime" to "com.amazon.amazonvideo.livingroom",
        "disney" to "com.disney.disneyplus",
        "disney+" to "com.disney.disneyplus",
        "spotify" to "com.spotify.tv.android",
        "hbo" to "com.wbd.stream",
        "max" to "com.wbd.stream",
        "globoplay" to "com.globo.globotv",
        "chrome" to "com.android.chrome"
    )

    /**
     * Null fields become empty strings after trimming, so every later branch checks emptiness;
     * INSTALLING can only come from openOrInstallApk.
     */
    suspend fun openPanelApp(context: Context, app: PanelApp): PanelAppAction {
        val name = app.name?.trim().orEmpty()
        val packageHint = app.packageName?.trim().orEmpty()
        val apkUrl = app.apkUrl?.trim().orEmpty()

        val installed = resolveInstalledPackage(context, packageHint, name)
        if (installed != null) {
            // An installed match ends the search even if launching fails; the APK URL is not tried
            // in that case.
            return if (launchPackage(context, installed)) {
                PanelAppAction.OPENED
            } else {
                PanelAppAction.FAILED
            }
        }

        if (apkUrl.isNotEmpty()) {
            return openOrInstallApk(context, apkUrl, name)
        }

        // Reached only when nothing resolved as installed and there is no APK URL, so this launch
        // usually finds no intent and yields FAILED.
        if (packageHint.isNotEmpty()) {
            return if (launchPackage(context, packageHint)) {
                PanelAppAction.OPENED
            } else {
                PanelAppAction.FAILED
            }
        }

        return PanelAppAction.FAILED
    }

    /**
     * Resolve o pacote instalado pelo packageName do painel, pistas conhecidas ou nome exibido.
     */
    fun resolveInstalledPackage(
        context: Context,
        packageName: String,
        appName: String
    ): String? {
        // The hint is tried first, then name-table matches; the label scan runs only when no
        // candidate is installed.
        for (candidate in buildPackageCandidates(packageName, appName)) {
            if (isInstalled(context, candidate)) {
                return candidate
            }
        }
        return findInstalledPackageByName(context, appName)
    }

    fun isPanelAppInstalled(context: Context, app: PanelApp): Boolean {
        // Unlike openPanelApp, the hint and name are not trimmed here.
        val hint = app.packageName.orEmpty()
        val name = app.name.orEmpty()
        return resolveInstalledPackage(context, hint, name) != null
    }

    private fun buildPackageCandidates(packageHint: String, appName: String): List<String> {
        // An insertion-ordered set keeps the hint first and drops a table value equal to the hint.
        val candidates = linkedSetOf<String>()
        if (packageHint.isNotEmpty()) {
            candidates.add(packageHint)
        }
        val key = appName.lowercase(Locale.getDefault())
        knownPackages[key]?.let { candidates.add(it) }
        // The first entry in table order where either string contains the other is used; for
        // example, the name "foo tv" would match a key "foo". The emptiness check matters because
        // every key contains the empty string.
        knownPackages.entries.firstOrNull { key.isNotEmpty() && (key.contains(it.key) || it.key.contains(key)) }
            ?.let { candidates.add(it.value) }
        return candidates.toList()
    }

    private suspend fun openOrInstallApk(
        context: Context,
        apkUrl: String,
        appName: String
    ): PanelAppAction = withContext(Dispatchers.IO) {
        // Download, parsing, launch and installer errors all end in FAILED after the stack trace
        // is printed.
        try {
            // downloadApkFile returns null on a non-success HTTP status or a missing body.
            val apkFile = downloadApkFile(context, apkUrl, appName) ?: return@withContext PanelAppAction.FAILED
            val packageFromApk = getPackageFromApkFile(context, apkFile)

            // The package read from the archive is trusted only if the package manager reports it
            // installed.
            if (packageFromApk != null && isInstalled(context, packageFromApk)) {
                val launched = withContext(Dispatchers.Main) {
                    launchPackage(context, packageFromApk)
                }
                return@withContext if (launched) PanelAppAction.OPENED else PanelAppAction.FAILED
            }

            // When the archive cannot be parsed, the hint is empty, so only the name table and the
            // label scan can match.
            val resolved = resolveInstalledPackage(
                context,
                packageFromApk.orEmpty(),
                appName
            )
            if (resolved != null) {
                val launched = withContext(Dispatchers.Main) {
                    launchPackage(context, resolved)
                }
                return@withContext if (launched) PanelAppAction.OPENED else PanelAppAction.FAILED
            }

            // INSTALLING means the installer screen was started, not that installation finished.
            withContext(Dispatchers.Main) {
                installApkFile(context, apkFile)
            }
            PanelAppAction.INSTALLING
        } catch (e: Exception) {
            e.printStackTrace()
            PanelAppAction.FAILED
        }
    }

    /**
     * Uses a blocking execute, so it must run off the main thread, as openOrInstallApk does. A
     * later download with the same sanitized name overwrites the earlier file.
     */
    private fun downloadApkFile(context: Context, url: String, name: String): File? {
        val request = Request.Builder().url(url).build()
        NetworkClient.okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null

            val body = response.body ?: return null
            val dir = File(context.cacheDir, "apks")
            dir.mkdirs()
            // Each non-alphanumeric character becomes an underscore, e.g. "My App+" gives
            // "My_App_.apk".
            val safeName = name.replace(Regex("[^a-zA-Z0-9]"), "_")
            val file = File(dir, "$safeName.apk")
            file.outputStream().use { out -> body.byteStream().copyTo(out) }
            return file
        }
    }

    /**
     * Reads the manifest from the archive without installing it; any exception yields null.
     */
    private fun getPackageFromApkFile(context: Context, apkFile: File): String? {
        val pm = context.packageManager
        return try {
            val packageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageArchiveInfo(
                    apkFile.absolutePath,
                    android.content.pm.PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageArchiveInfo(apkFile.absolutePath, 0)
            }
            packageInfo?.packageName
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Busca app instalado pelo label, procurando primeiro na categoria LEANBACK_LAUNCHER e depois em LAUNCHER.
     */
    fun findInstalledPackageByName(context: Context, appName: String): String? {
        val query = appName.trim().lowercase(Locale.getDefault())
        // An empty query would be contained in every label, so it returns early.
        if (query.isEmpty()) return null

        findMatchInCategory(
            context,
            query,
            android.content.Intent.CATEGORY_LEANBACK_LAUNCHER
        )?.let { return it }

        return findMatchInCategory(
            context,
            query,
            android.content.Intent.CATEGORY_LAUNCHER
        )
    }

    /**
     * Returns the first resolved activity, in query order, whose lowercased label equals or
     * contains the query or is contained in it.
     */
    private fun findMatchInCategory(
        context: Context,
        query: String,
        category: String
    ): String? {
        val pm = context.packageManager
        val intent = android.content.Intent(android.content.Intent.ACTION_MAIN)
            .addCategory(category)
        @Suppress("DEPRECATION")
        val activities = pm.queryIntentActivities(
            intent,
            android.content.pm.PackageManager.MATCH_ALL
        )

        for (resolve in activities) {
            val packageName = resolve.activityInfo.packageName
            val label = resolve.loadLabel(pm)?.toString()?.lowercase(Locale.getDefault()) ?: ""
            // An empty label is contained in every query, so an activity without a label matches
            // any query.
            val labelMatch = label == query ||
                label.contains(query) ||
                query.contains(label)
            if (!labelMatch) continue
            if (isInstalled(context, packageName)) {
                return packageName
            }
        }
        return null
    }

    /**
     * Counts INSTALLING as success as well as OPENED.
     */
    suspend fun openApp(context: Context, app: PanelApp): Boolean {
        return openPanelApp(context, app) != PanelAppAction.FAILED
    }

    /**
     * Blank names return false without a lookup; only NameNotFoundException is caught, so other
     * failures propagate.
     */
    fun isInstalled(context: Context, packageName: String): Boolean {
        if (packageName.isBlank()) return false
        return try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    packageName,
                    android.content.pm.PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(packageName, 0)
            }
            true
        } catch (_: android.content.pm.PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Returns false only when neither a launch intent nor a leanback activity exists. A failure in
     * startActivity is thrown, not returned as false.
     */
    fun launchPackage(context: Context, packageName: String): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            ?: leanbackLaunchIntent(context, packageName)
            ?: return false
        // NEW_TASK is required when the context is not an Activity, such as an application
        // context.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    fun launchInstalledApp(context: Context, packageName: String): Boolean {
        return launchPackage(context, packageName)
    }

    /**
     * Builds an explicit intent for the first leanback launcher activity in the package, or
     * returns null if it has none.
     */
    private fun leanbackLaunchIntent(context: Context, packageName: String): android.content.Intent? {
        val pm = context.packageManager
        val intent = android.content.Intent(android.content.Intent.ACTION_MAIN)
            .addCategory(android.content.Intent.CATEGORY_LEANBACK_LAUNCHER)
            .setPackage(packageName)
        @Suppress("DEPRECATION")
        val resolve = pm.queryIntentActivities(intent, android.content.pm.PackageManager.MATCH_ALL)
            .firstOrNull() ?: return null
        return android.content.Intent(intent).setClassName(
            resolve.activityInfo.packageName,
            resolve.activityInfo.name
        )
    }

    private fun installApkFile(context: Context, file: File) {
        // The authority must match a FileProvider declared as the app's package name plus
        // ".fileprovider", or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant lets the installer open the file in this app's cache directory
            // through the content URI.
            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }
}
