/*
 * One attendance history row; isLocalCacheOnly defaults to false when omitted.
 */
package com.evneno.attendanceapp.ui

data class AttendanceRecordItem(
    val dateString: String,
    val statusText: String,
    val isLocalCacheOnly: Boolean = false
)
