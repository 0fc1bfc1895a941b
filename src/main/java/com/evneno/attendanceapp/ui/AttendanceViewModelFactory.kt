/*
 * Builds AttendanceViewModel by hand, because its constructor needs a user repository, an
 * attendance repository, an organization repository and a SecurityOrchestrator. Each create call
 * makes fresh validators, a fresh orchestrator and fresh repositories, and only the Wi-Fi
 * validator receives the Context.
 */
package com.evneno.attendanceapp.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evneno.attendanceapp.biometrics.FaceVectorValidator
import com.evneno.attendanceapp.data.AttendanceRepositoryImpl
import com.evneno.attendanceapp.data.OrganizationRepositoryImpl
import com.evneno.attendanceapp.data.UserRepositoryImpl
import com.evneno.attendanceapp.location.GeofenceService
import com.evneno.attendanceapp.security.SecurityOrchestrator
import com.evneno.feature.auth.data.WifiHardwareValidator

class AttendanceViewModelFactory(
    private val context: Context
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches a requested supertype of AttendanceViewModel, not just the
        // exact class.
        if (modelClass.isAssignableFrom(AttendanceViewModel::class.java)) {
            val wifiValidator = WifiHardwareValidator(context)
            val geofenceService = GeofenceService()
            val faceValidator = FaceVectorValidator()
            val securityOrchestrator = SecurityOrchestrator(wifiValidator, geofenceService, faceValidator)
            // T is erased at runtime, so the cast is unchecked; the class check above makes it
            // valid for the requested type.
            @Suppress("UNCHECKED_CAST")
            return AttendanceViewModel(
                UserRepositoryImpl(),
                AttendanceRepositoryImpl(),
                OrganizationRepositoryImpl(),
                securityOrchestrator
            ) as T
        }
        // Any other requested class ends here with an exception.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
