/*
 * Each open* call tries one or two settings actions in order and reports whether any activity
 * started. It falls back from the Wi-Fi screen to wireless settings and from Bluetooth to general
 * settings. The two status methods both read the active network's capabilities and map its
 * transport to a Portuguese label. They differ in their fallback texts and in whether the internet
 * capability is consulted.
 */
package com.belbenix.launcherio2026.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings

/**
 * Abre telas nativas do Android para Wi-Fi e Bluetooth e resume o estado da rede.
 * Não altera configurações diretamente — apenas redireciona o usuário.
 */
object SystemSettingsLauncher {

    fun openDeviceSettings(context: Context): Boolean =
        launch(context, Settings.ACTION_SETTINGS)

    fun openWifiSettings(context: Context): Boolean =
        launch(context, Settings.ACTION_WIFI_SETTINGS) ||
            launch(context, Settings.ACTION_WIRELESS_SETTINGS)

    fun openBluetoothSettings(context: Context): Boolean =
        launch(context, Settings.ACTION_BLUETOOTH_SETTINGS) ||
            launch(context, Settings.ACTION_SETTINGS)

    fun networkStatusSummary(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return "Rede indisponível"
        // No active network and missing capabilities both map to the same message.
        val network = cm.activeNetwork ?: return "Sem conexão ativa"
        val caps = cm.getNetworkCapabilities(network) ?: return "Sem conexão ativa"

        // Transports are tested in a fixed order, so a network with several transports reports
        // Wi-Fi before Ethernet before cellular. The internet branch covers any other transport
        // that still offers internet.
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Conectado via Wi-Fi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Conectado via cabo (Ethernet)"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Conectado via dados móveis"
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> "Conectado à internet"
            else -> "Sem conexão"
        }
    }

    fun networkTransportLabel(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return ""
        val network = cm.activeNetwork ?: return "Desconectado"
        val caps = cm.getNetworkCapabilities(network) ?: return "Desconectado"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ""
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Dados móveis"
            else -> "Outra rede"
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen. Any failure, such as a
     * settings activity missing on the device, becomes false so callers can try the next action.
     */
    private fun launch(context: Context, action: String): Boolean {
        return try {
            context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (_: Exception) {
            false
        }
    }
}
