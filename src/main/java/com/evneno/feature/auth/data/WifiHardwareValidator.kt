/*
 * Reads the BSSID of the Wi-Fi access point the device is on and checks it against a list of
 * allowed identifiers. Each public check first needs both fine location and network state
 * permissions, and returns false or null without them. An exception from the system services also
 * gives false or null. isNodeAuthorized builds on getCurrentBssid, which reads the active
 * network's capabilities before asking WifiManager.
 */
package com.evneno.feature.auth.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.content.ContextCompat

class WifiHardwareValidator(context: Context) {

    /**
     * Only the application context is kept, so a validator built from an activity does not hold
     * that activity alive.
     */
    private val appContext = context.applicationContext
    private val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun isWifiConnected(): Boolean {
        if (!hasRequiredPermissions()) return false
        return try {
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            // True only when the active network carries Wi-Fi, so a device on mobile data returns
            // false even if Wi-Fi is switched on.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        } catch (e: Exception) {
            false
        }
    }

    fun getCurrentBssid(): String? {
        if (!hasRequiredPermissions()) return null
        return try {
            val network = connectivityManager.activeNetwork ?: return null
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return null
            // From S the active network's transportInfo tells Wi-Fi apart, but its BSSID is
            // redacted there, so the BSSID is read from the WifiManager connection info, which
            // keeps it while location permission is granted. Older versions use that info alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (capabilities.transportInfo is WifiInfo) {
                    @Suppress("DEPRECATION")
                    wifiManager.connectionInfo?.bssid
                } else {
                    // The active network is not Wi-Fi, so no BSSID is returned even if WifiManager
                    // still reports one.
                    null
                }
            } else {
                @Suppress("DEPRECATION")
                wifiManager.connectionInfo?.bssid
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Matching ignores case, so an upper-case list entry matches a lower-case reading of the same
     * BSSID. An empty list, or no readable BSSID, gives false.
     */
    fun isNodeAuthorized(authorizedNodes: List<String>): Boolean {
        val currentBssid = getCurrentBssid() ?: return false
        return authorizedNodes.any { it.equals(currentBssid, ignoreCase = true) }
    }

    private fun hasRequiredPermissions(): Boolean {
        val hasLocation = ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val hasNetworkState = ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.ACCESS_NETWORK_STATE
        ) == PackageManager.PERMISSION_GRANTED

        // Both permissions must be granted, and a missing one makes every public check return
        // false or null.
        return hasLocation && hasNetworkState
    }
}
