/*
 * Combines three independent checks (Wi-Fi access point, location boundary and face vector match)
 * into one ValidationResult. Both methods run all three checks on every call, in the same order,
 * and never stop early, so each flag is filled in even when an earlier check fails. They differ
 * only in the geofence step: one relies on the service's own boundary, the other passes the center
 * and radius given by the caller.
 */
package com.evneno.attendanceapp.security

import android.location.Location
import com.evneno.attendanceapp.biometrics.FaceVectorValidator
import com.evneno.attendanceapp.location.GeofenceService
import com.evneno.feature.auth.data.WifiHardwareValidator

class SecurityOrchestrator(
    private val wifiValidator: WifiHardwareValidator,
    private val geofenceService: GeofenceService,
    private val faceValidator: FaceVectorValidator
) {
    fun evaluateSecurityClearance(
        authorizedBssids: List<String>,
        liveLocation: Location?,
        liveFaceVector: FloatArray,
        registeredFaceVector: FloatArray
    ): ValidationResult {
        val networkValid = wifiValidator.isNodeAuthorized(authorizedBssids)
        val locationValid = geofenceService.isWithinSchoolBoundary(liveLocation)
        val faceValid = faceValidator.isFaceVerified(liveFaceVector, registeredFaceVector)

        return ValidationResult(
            isWifiValid = networkValid,
            isGeofenceValid = locationValid,
            isFaceValid = faceValid
        )
    }

    fun evaluateDynamicSecurityClearance(
        authorizedBssids: List<String>,
        liveLocation: Location?,
        schoolLat: Double,
        schoolLng: Double,
        geofenceRadius: Double,
        liveFaceVector: FloatArray,
        registeredFaceVector: FloatArray
    ): ValidationResult {
        val networkValid = wifiValidator.isNodeAuthorized(authorizedBssids)
        // The center coordinates and radius come in per call, so the boundary can change without
        // rebuilding this orchestrator.
        val locationValid = geofenceService.isWithinDynamicBoundary(
            liveLocation,
            schoolLat,
            schoolLng,
            geofenceRadius
        )
        val faceValid = faceValidator.isFaceVerified(liveFaceVector, registeredFaceVector)

        return ValidationResult(
            isWifiValid = networkValid,
            isGeofenceValid = locationValid,
            isFaceValid = faceValid
        )
    }
}
