// Stand-in for the Firebase Auth SDK: the signed-in account.
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String)
