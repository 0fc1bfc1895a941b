// Stand-in for the Cloud Firestore SDK: a document as read, or a missing one.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(
    private val db: FirebaseFirestore,
    private val fields: Map<String, Any?>?
) {
    fun exists(): Boolean = fields != null

    /** Null for a missing document; stored fields that the class lacks are ignored. */
    fun <T> toObject(valueType: Class<T>): T? = fields?.let { db.toObject(it, valueType) }
}
