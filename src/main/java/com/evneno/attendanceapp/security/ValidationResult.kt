/*
 * Holds the three check outcomes; clearance needs all three to be true.
 */
package com.evneno.attendanceapp.security

data class ValidationResult(
    val isWifiValid: Boolean,
    val isGeofenceValid: Boolean,
    val isFaceValid: Boolean
) {
    /**
     * Computed on each read, so it always follows the three flags.
     */
    val isFullyAuthorized: Boolean
        get() = isWifiValid && isGeofenceValid && isFaceValid
}
