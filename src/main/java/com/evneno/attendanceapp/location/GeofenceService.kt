package com.evneno.attendanceapp.location

import android.location.Location

/**
 * Service responsible for wrapping platform-specific coordinate evaluation logic.
 * Utilizes the pure GeofenceValidator for calculation.
 */
class GeofenceService {

    companion object {
        // Default school location and radius, used by isWithinSchoolBoundary and for a submission
        // whose organization sets no site:
        const val SCHOOL_LAT_DEFAULT = 14.5541
        const val SCHOOL_LNG_DEFAULT = 77.1032
        const val RADIUS_METERS_DEFAULT = 200.0
    }

    fun isWithinSchoolBoundary(currentLocation: Location?): Boolean {
        // A missing fix counts as outside the boundary, not as an error.
        if (currentLocation == null) return false

        val validator = GeofenceValidator(
            centerLat = SCHOOL_LAT_DEFAULT,
            centerLong = SCHOOL_LNG_DEFAULT,
            radiusMeters = RADIUS_METERS_DEFAULT
        )

        return validator.isInsideBoundary(
            userLat = currentLocation.latitude,
            userLong = currentLocation.longitude
        )
    }
    fun isWithinDynamicBoundary(currentLocation: Location?, customLat: Double, customLng: Double, customRadius: Double): Boolean {
        if (currentLocation == null) return false
        // customRadius is in meters. A zero radius admits only the exact center point, and a
        // negative one never matches.
        val validator = GeofenceValidator(customLat, customLng, customRadius)
        return validator.isInsideBoundary(
            userLat = currentLocation.latitude,
            userLong = currentLocation.longitude
        )
    }
}
