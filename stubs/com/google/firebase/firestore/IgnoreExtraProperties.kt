// Stand-in for the Cloud Firestore SDK: marks a class whose unknown stored fields are ignored when
// a document is mapped to it (the store's mapper always ignores them).
package com.google.firebase.firestore

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreExtraProperties
