// Stand-in for the Cloud Firestore SDK and its cloud: an in-memory document store for the life of
// the process, filled once from the local seed file (see LocalSeed). Each collection keeps its
// documents as field maps; every read and write takes the store's lock.
package com.google.firebase.firestore

import com.google.firebase.LocalSeed
import com.google.firebase.Timestamp
import com.google.gson.Gson
import java.time.Instant

class FirebaseFirestore private constructor() {
    private val gson = Gson()
    private val collections = mutableMapOf<String, MutableMap<String, Map<String, Any?>>>()
    private var lastServerTime = Instant.EPOCH

    init {
        LocalSeed.json.getAsJsonObject("collections")?.entrySet()?.forEach { (path, documents) ->
            documents.asJsonObject.entrySet().forEach { (id, fields) ->
                @Suppress("UNCHECKED_CAST")
                write(path, id, gson.fromJson(fields, Map::class.java) as Map<String, Any?>)
            }
        }
    }

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun read(path: String, id: String): Map<String, Any?>? = synchronized(this) { collections[path]?.get(id) }

    internal fun readAll(path: String): List<Map<String, Any?>> = synchronized(this) {
        collections[path]?.values?.toList().orEmpty()
    }

    /** Stores the fields, a server timestamp becoming the write time (strictly increasing, like commits). */
    internal fun write(path: String, id: String, fields: Map<String, Any?>) = synchronized(this) {
        val resolved = fields.mapValues { (_, value) ->
            if (value === FieldValue.SERVER_TIMESTAMP) {
                lastServerTime = maxOf(Instant.now(), lastServerTime.plusNanos(1000))
                Timestamp(lastServerTime)
            } else {
                value
            }
        }
        collections.getOrPut(path) { LinkedHashMap() }[id] = resolved
    }

    internal fun <T> toObject(fields: Map<String, Any?>, valueType: Class<T>): T =
        gson.fromJson(gson.toJsonTree(fields), valueType)

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}
