// Stand-in for the Cloud Firestore SDK: the documents a query found, in its order.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(
    private val db: FirebaseFirestore,
    private val documents: List<Map<String, Any?>>
) {
    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { db.toObject(it, clazz) }
}
