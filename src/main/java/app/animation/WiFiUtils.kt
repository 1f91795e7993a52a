/*
 * Reports whether the active network uses Wi-Fi transport, logging each outcome.
 */
package app.animation

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import logging.Logger

class WiFiUtils {
    /**
     * Returns false when there is no active network or it has no capabilities. Returns true
     * whenever Wi-Fi is among its transports, even alongside others.
     */
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (networkCapabilities == null) {
            Logger.info("WiFiUtils", "Device Offline")
            return false
        }
        Logger.info("WiFiUtils", "Device Online")
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            Logger.info("WiFiUtils", "Connected to WiFi")
            return true
        }
        Logger.info("WiFiUtils", "Not connected to WiFi")
        return false
    }

    companion object
}
