package com.evneno.attendanceapp.location

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Pure Kotlin logic class for geofence boundary calculations.
 * No Android or Firebase dependencies included, making it fully unit-testable.
 */
class GeofenceValidator(
    private val centerLat: Double,
    private val centerLong: Double,
    private val radiusMeters: Double
) {

    /**
     * Evaluates whether the user's current coordinates lie within the specified radius of the center point.
     * Treats coordinates where either value is exactly 0.0 as invalid.
     *
     * @param userLat The latitude of the user.
     * @param userLong The longitude of the user.
     * @return true if the user is inside the configured radius, false otherwise.
     */
    fun isInsideBoundary(userLat: Double, userLong: Double): Boolean {
        // Reject invalid coordinates (a latitude or longitude of exactly 0.0)
        if (userLat == 0.0 || userLong == 0.0) {
            // Each axis is checked on its own, so real points on the equator or the prime meridian
            // are rejected too.
            return false
        }

        val distanceInMeters = calculateDistance(centerLat, centerLong, userLat, userLong)
        // A point exactly on the radius counts as inside.
        return distanceInMeters <= radiusMeters
    }

    /**
     * Calculates the great-circle distance between two points on Earth.
     * Uses the standard Haversine formula.
     */
    private fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val earthRadiusMeters = 6371000.0   // Mean Earth radius in meters.

        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)

        val a = sin(dLat / 2).pow(2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(dLon / 2).pow(2)
        // For example, a latitude difference of 0.001° gives about 111 m, so the 200 m default is
        // roughly 0.0018° of latitude.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))

        return earthRadiusMeters * c
    }
}
