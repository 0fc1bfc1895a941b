package com.evneno.attendanceapp.data

import com.google.firebase.firestore.IgnoreExtraProperties

/**
 * The fields of a system_audit_logs entry that the personal trail shows.
 */
@IgnoreExtraProperties
data class AttendanceLogEntry(
    val timestamp: String? = null,
    val status: String? = null
)
