/*
 * Declares the suspending attendance operations: storing one check-in with its location, face
 * check and geofence target, and reading back a user's recent entries. Each operation returns a
 * Result.
 */
package com.evneno.attendanceapp.data

import android.location.Location

interface AttendanceRepository {
    suspend fun submitAttendance(
        userProfile: User,
        currentLocation: Location,
        userId: String,
        status: String,
        faceVerified: Boolean,
        accuracyScore: Double,
        targetLatitude: Double,
        targetLongitude: Double,
        allowedRadiusMeters: Float
    ): Result<AttendanceSubmissionResult>

    /**
     * The user's own ledger entries, newest first, at most ten.
     */
    suspend fun fetchAttendanceTrail(userId: String): Result<List<AttendanceLogEntry>>
}
