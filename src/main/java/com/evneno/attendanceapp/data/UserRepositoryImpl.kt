/*
 * Reads and updates user documents in the Firestore "users" collection through suspend functions
 * that await Firebase tasks and return each caught exception as Result.failure rather than
 * throwing. The permissions lookup is keyed by the signed-in user's uid, while member listing and
 * device reset use ids supplied by the caller.
 */
package com.evneno.attendanceapp.data

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.tasks.await

/**
 * Firestore implementation of the [UserRepository].
 * Handles document retrieval for users and device binding resets.
 */
class UserRepositoryImpl : UserRepository {

    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()

    override suspend fun fetchUserPermissions(): Result<User?> {
        return try {
            val currentUser = auth.currentUser
            // With no signed-in user, this exception is caught below and returned as a failure.
            val uid = currentUser?.uid ?: throw Exception("No authenticated user")
            
            val document = db.collection("users").document(uid).get().await()
            // toObject returns null for a missing document, so success can carry null.
            val user = document.toObject(User::class.java)
            Result.success(user)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun fetchOrgMembers(orgId: String, role: String): Result<List<User>> {
        return try {
            // "Founder" lists users from every organization; any other role is filtered to orgId.
            val query = if (role == "Founder") {
                db.collection("users")
                    .orderBy("name", Query.Direction.DESCENDING)
            } else {
                db.collection("users")
                    .whereEqualTo("orgId", orgId)
                    .orderBy("name", Query.Direction.DESCENDING)
            }
            val documents = query.get().await()
            Result.success(documents.toObjects(User::class.java))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun resetDeviceBinding(userId: String): Result<Unit> {
        return try {
            // Firestore update fails when the document does not exist, so an unknown userId
            // becomes a failure.
            db.collection("users")
                .document(userId)
                .update("deviceId", null)
                .await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
