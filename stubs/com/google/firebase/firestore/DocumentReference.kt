// Stand-in for the Cloud Firestore SDK: one document of the in-memory store.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    private val db: FirebaseFirestore,
    private val path: String,
    val id: String
) {
    fun set(data: Map<String, Any?>): Task<Void> {
        db.write(path, id, data)
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(db, db.read(path, id)))

    /** Like Firestore, an update of a missing document fails instead of creating it. */
    fun update(field: String, value: Any?): Task<Void> = synchronized(db) {
        val fields = db.read(path, id)
            ?: return Tasks.forException(Exception("NOT_FOUND: No document to update: $path/$id"))
        db.write(path, id, fields + (field to value))
        Tasks.forResult(null)
    }
}
