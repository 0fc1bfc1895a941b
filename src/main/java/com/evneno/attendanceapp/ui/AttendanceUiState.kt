/*
 * Immutable screen state in which every field has a default, so an empty constructor yields the
 * initial state.
 */
package com.evneno.attendanceapp.ui

import com.evneno.attendanceapp.data.User

data class AttendanceUiState(
    val currentUserProfile: User = User(),
    val orgMembers: List<User> = emptyList(),
    val dataInitialized: Boolean = false,
    val isSyncing: Boolean = false,
    val attendanceStatus: String = "",
    val attendanceTrail: List<AttendanceRecordItem> = emptyList(),
    val aboutText: String = "Sample Academy Systems v1.0.0-Beta\nDeployment Edge: asia-south1 (Mumbai)\nSecure Automated Geofenced Ledger Ecosystem.",
    val isExportingPdf: Boolean = false,
    val distanceFromCenterMeters: Float? = null,
    val successfulCheckInTime: String = "",
    val currentShiftStage: ShiftStage = ShiftStage.NOT_STARTED,
    val sessionAnchorDate: String = "",
    val isSimulationMode: Boolean = false
)
