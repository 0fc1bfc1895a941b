// Stand-in for the Cloud Firestore SDK: a sentinel that the store replaces by the write time.
package com.google.firebase.firestore

class FieldValue private constructor() {
    companion object {
        internal val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}
