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
}
