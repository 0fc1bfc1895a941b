/*
 * Values computed during one submission, returned alongside the stored log.
 */
package com.evneno.attendanceapp.data

data class AttendanceSubmissionResult(
    val serverMessage: String,
    val isInsideGeofence: Boolean,
    val distanceCalculated: Float,
    val formattedTimestamp: String
)
