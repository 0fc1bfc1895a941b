/*
 * Reads and edits user documents in Firestore: it lists each user whose orgId equals the given ID,
 * and it overwrites one user's deviceId field. Both methods return errors as a failed Result
 * instead of throwing.
 */
package com.evneno.attendanceapp.data

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class MemberRepository {
    private val db = FirebaseFirestore.getInstance()

    suspend fun fetchOrgMembers(schoolId: String): Result<List<User>> {
        return try {
            val snapshot = db.collection("users")
                .whereEqualTo("orgId", schoolId)
                .get()
                .await()
            
            // Map the returned documents to User objects
            val users = snapshot.toObjects(User::class.java)
            Result.success(users)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Firestore's update fails when no document exists for targetUid rather than creating one, and
     * that failure comes back as a failed Result.
     */
    suspend fun resetDeviceBinding(targetUid: String): Result<Unit> {
        return try {
            db.collection("users")
                .document(targetUid)
                .update("deviceId", "")
                .await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
