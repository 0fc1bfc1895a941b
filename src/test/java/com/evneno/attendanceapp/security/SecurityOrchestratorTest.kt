/*
 * Runs SecurityOrchestrator with the real Wi-Fi, geofence and face checks under Robolectric,
 * faking the Wi-Fi connection through shadows of ConnectivityManager and WifiManager. joinWifi
 * must run before a check reads the network, and grantPermissions decides whether the BSSID can be
 * read at all. Each failing check is expected to show in its own ValidationResult flag, rather
 * than evaluation stopping at the first failure. The dynamic variant is expected to use the centre
 * and radius it is given.
 */
package com.evneno.attendanceapp.security

import android.Manifest
import android.app.Application
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import androidx.test.core.app.ApplicationProvider
import com.evneno.attendanceapp.biometrics.FaceVectorValidator
import com.evneno.attendanceapp.location.GeofenceService
import com.evneno.feature.auth.data.WifiHardwareValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class SecurityOrchestratorTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val face = floatArrayOf(0.2f, 0.9f, 0.4f)
    /**
     * Against face, the dot product is 0.04 over norms of about 1.005 and 0.927, a similarity near
     * 0.04, so the two never pass as the same face.
     */
    private val otherFace = floatArrayOf(0.9f, -0.2f, 0.1f)

    private fun location(lat: Double, lng: Double) = Location("gps").apply { latitude = lat; longitude = lng }

    private fun joinWifi(bssid: String) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        fun wifiInfo(bssid: String) = ShadowWifiInfo.newInstance().also { shadowOf(it).setBSSID(bssid) }
        // As on a device from Android 12, the capabilities carry the BSSID redacted.
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).setTransportInfo(wifiInfo("02:00:00:00:00:00"))
        }
        // The real BSSID is set only on WifiManager, so a match requires the validator to read it
        // there rather than from the redacted capabilities.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo(bssid))
    }

    private fun grantPermissions() =
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE)

    private fun orchestrator() = SecurityOrchestrator(WifiHardwareValidator(app), GeofenceService(), FaceVectorValidator())

    @Test
    fun wifiNeedsPermissionsAndMatchesBssidIgnoringCase() {
        joinWifi("AA:BB:CC:DD:EE:FF")
        val validator = WifiHardwareValidator(app)
        // Before permissions are granted, even an exact BSSID match is refused.
        assertFalse(validator.isNodeAuthorized(listOf("AA:BB:CC:DD:EE:FF")))

        grantPermissions()
        assertTrue(validator.isWifiConnected())
        // Lower-case entries match the upper-case BSSID, and one matching entry in the list is
        // enough.
        assertTrue(validator.isNodeAuthorized(listOf("11:22:33:44:55:66", "aa:bb:cc:dd:ee:ff")))
        assertFalse(validator.isNodeAuthorized(listOf("11:22:33:44:55:66")))
    }

    @Test
    fun defaultSchoolClearanceReportsEveryFailingCheck() {
        grantPermissions()
        joinWifi("AA:BB:CC:DD:EE:FF")
        val cleared = orchestrator().evaluateSecurityClearance(listOf("aa:bb:cc:dd:ee:ff"), location(14.5541, 77.1032), face, face)
        assertEquals(ValidationResult(isWifiValid = true, isGeofenceValid = true, isFaceValid = true), cleared)
        assertTrue(cleared.isFullyAuthorized)

        // 14.5600 is 0.0059 degrees north of the default centre, about 660 m away, and the BSSID
        // list and the second face also fail, so all three flags are false together.
        val denied = orchestrator().evaluateSecurityClearance(listOf("11:22:33:44:55:66"), location(14.5600, 77.1032), face, otherFace)
        assertEquals(ValidationResult(isWifiValid = false, isGeofenceValid = false, isFaceValid = false), denied)
        // A null location fails only the geofence flag, while the other two checks still run and
        // pass.
        val noFix = orchestrator().evaluateSecurityClearance(listOf("aa:bb:cc:dd:ee:ff"), null, face, face)
        assertEquals(ValidationResult(isWifiValid = true, isGeofenceValid = false, isFaceValid = true), noFix)
        assertFalse(noFix.isFullyAuthorized)
    }

    @Test
    fun dynamicClearanceUsesTheGivenCentreAndRadius() {
        grantPermissions()
        joinWifi("AA:BB:CC:DD:EE:FF")
        val bssids = listOf("AA:BB:CC:DD:EE:FF")
        assertTrue(orchestrator().evaluateDynamicSecurityClearance(bssids, location(12.9716, 77.5946), 12.9716, 77.5946, 150.0, face, face).isFullyAuthorized)
        // Standing at the default school centre does not help here, because only the centre passed
        // in counts, and it is well over 100 km away.
        val atDefaultSchool = orchestrator().evaluateDynamicSecurityClearance(bssids, location(14.5541, 77.1032), 12.9716, 77.5946, 150.0, face, face)
        assertEquals(ValidationResult(isWifiValid = true, isGeofenceValid = false, isFaceValid = true), atDefaultSchool)
    }
}
