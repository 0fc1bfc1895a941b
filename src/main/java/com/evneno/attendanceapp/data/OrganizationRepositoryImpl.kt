/*
 * Reads and writes organization data in Firestore through suspending calls. createNewOrg does not
 * write an organization document; it stores a pending Admin invite, while fetchOrganizationDetails
 * reads the organizations collection. Both return any exception as Result.failure.
 */
package com.evneno.attendanceapp.data

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class OrganizationRepositoryImpl : OrganizationRepository {
    private val db = FirebaseFirestore.getInstance()

    /**
     * Calling this twice with the same email replaces the earlier invite, because set overwrites
     * the whole document.
     */
    override suspend fun createNewOrg(adminEmail: String, orgId: String, address: String): Result<Unit> {
        return try {
            // Pending invite that assigns the admin to the organization
            val inviteToken = hashMapOf(
                "assignedOrgId" to orgId,
                "adminEmail" to adminEmail,
                "address" to address,
                "role" to "Admin",
                "status" to "PENDING",
                "createdAt" to FieldValue.serverTimestamp()
            )
            
            // Document ID is the admin's email
            db.collection("invites").document(adminEmail).set(inviteToken).await()
            
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun fetchOrganizationDetails(orgId: String): Result<Organization?> {
        return try {
            val documentSnapshot = db.collection("organizations").document(orgId).get().await()
            
            // A missing document counts as success with a null value, so callers must handle both
            // null and failure.
            val org = if (documentSnapshot.exists()) {
                val snapData = documentSnapshot.toObject(Organization::class.java)
                // Sets orgId from the requested ID, replacing any orgId value stored in the
                // document.
                snapData?.copy(orgId = orgId)
            } else {
                null // Document doesn't exist
            }
            
            Result.success(org)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
