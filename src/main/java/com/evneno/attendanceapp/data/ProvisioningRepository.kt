/*
 * Writes a new organization document in Firestore and returns failure instead of throwing when the
 * write fails.
 */
package com.evneno.attendanceapp.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class ProvisioningRepository {
    private val db = FirebaseFirestore.getInstance()

    suspend fun createSchoolInstance(adminEmail: String, name: String, address: String): Result<Unit> {
        return try {
            // Timestamp.now() takes the device clock, unlike the server timestamp used for
            // invites.
            val schoolData = mapOf(
                "name" to name,
                "adminEmail" to adminEmail,
                "address" to address,
                "createdAt" to Timestamp.now()
            )
            // add picks a random document ID that is thrown away here, so the caller cannot look
            // up the new organization by ID.
            db.collection("organizations").add(schoolData).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
