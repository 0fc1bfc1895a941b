/*
 * Implements the attendance repository over Firestore, with both methods using the
 * system_audit_logs collection through one shared instance. Submitting measures the distance to
 * the target, formats a local timestamp, picks a status message, writes one log document and then
 * returns the computed values. Fetching queries that collection for the user's latest entries. An
 * exception on either path is caught and returned as a failed Result instead of being thrown.
 */
package com.evneno.attendanceapp.data

import android.location.Location
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.tasks.await

class AttendanceRepositoryImpl : AttendanceRepository {
    private val db = FirebaseFirestore.getInstance()

    override suspend fun submitAttendance(
        userProfile: User,
        currentLocation: Location,
        userId: String,
        status: String,
        faceVerified: Boolean,
        accuracyScore: Double,
        targetLatitude: Double,
        targetLongitude: Double,
        allowedRadiusMeters: Float
    ): Result<AttendanceSubmissionResult> {
        return try {
            // Calculate distance in meters
            val results = FloatArray(1)
            // distanceBetween writes the distance in meters into results[0], so the array needs at
            // least one slot, and one is all that is read.
            Location.distanceBetween(
                currentLocation.latitude,
                currentLocation.longitude,
                targetLatitude,
                targetLongitude,
                results
            )
            val distanceMeters = results[0]

            // Format Date & Time strings
            val sdf = SimpleDateFormat("MMMM dd, yyyy 'at' hh:mm a z", Locale.getDefault())
            // The device's default zone and locale shape the stored text, so the same instant can
            // be stored as different strings on different devices.
            sdf.timeZone = TimeZone.getDefault()
            val timestampString = sdf.format(Date())

            // Resolve the status message
            val inBounds = distanceMeters <= allowedRadiusMeters
            // The Founder role is checked before the distance, so a Founder outside the radius
            // still gets the audit message while isInsideGeofence records the real result.
            // Example: staff 120 m away with a 100 m radius get the violation message.
            val finalStatusMessage = when {
                userProfile.role == "Founder" -> "Founder Action Audited"
                inBounds -> "Staff Entry Logged"
                else -> "Geofence Boundary Violation"
            }

            // The ID is generated first so that the same value serves as the document key and is
            // stored inside the document as logId.
            val logId = db.collection("system_audit_logs").document().id
            val log = hashMapOf(
                "logId" to logId,
                "userId" to userId,
                "name" to (userProfile.name ?: "Unknown Staff"),
                "status" to status,
                "faceVerified" to faceVerified,
                "accuracyScore" to accuracyScore,
                "timestamp" to timestampString,
                "serverMessage" to finalStatusMessage,
                "isInsideGeofence" to inBounds,
                "createdAt" to FieldValue.serverTimestamp(),
                "location" to hashMapOf(
                    "lat" to currentLocation.latitude,
                    "lon" to currentLocation.longitude
                ),
                "orgId" to (userProfile.orgId ?: "UNASSIGNED")
            )

            // Success is reported only once the log is stored; a failed write comes back as a failure
            db.collection("system_audit_logs").document(logId).set(log).await()

            Result.success(
                AttendanceSubmissionResult(
                    serverMessage = finalStatusMessage,
                    isInsideGeofence = inBounds,
                    distanceCalculated = distanceMeters,
                    formattedTimestamp = timestampString
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun fetchAttendanceTrail(userId: String): Result<List<AttendanceLogEntry>> {
        return try {
            // The formatted timestamp does not sort by time, so the write time orders the entries.
            val snapshot = db.collection("system_audit_logs")
                .whereEqualTo("userId", userId)
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(10)
                .get()
                .await()
            Result.success(snapshot.toObjects(AttendanceLogEntry::class.java))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
