// Stand-in for the Cloud Firestore SDK: equality filters, one ordering and a limit, run against the
// in-memory store. As in Firestore, ordering by a field leaves out documents that lack it.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val order: Pair<String, Direction>? = null,
    private val limit: Int = Int.MAX_VALUE
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query = Query(db, path, filters + (field to value), order, limit)

    fun orderBy(field: String, direction: Direction): Query = Query(db, path, filters, field to direction, limit)

    fun limit(limit: Long): Query = Query(db, path, filters, order, limit.toInt())

    fun get(): Task<QuerySnapshot> {
        var documents = db.readAll(path).filter { fields ->
            filters.all { (field, value) -> fields.containsKey(field) && fields[field] == value }
        }
        order?.let { (field, direction) ->
            @Suppress("UNCHECKED_CAST")
            val comparator = compareBy<Map<String, Any?>> { it[field] as Comparable<Any>? }
            documents = documents.filter { it.containsKey(field) }
                .sortedWith(if (direction == Direction.DESCENDING) comparator.reversed() else comparator)
        }
        return Tasks.forResult(QuerySnapshot(db, documents.take(limit)))
    }
}
