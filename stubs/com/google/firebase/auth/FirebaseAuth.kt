// Stand-in for the Firebase Auth SDK and its cloud: accounts come from the local seed file
// (see LocalSeed); there are no tokens and no network, and the session lives as long as the process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.LocalSeed

class FirebaseAuth private constructor() {
    private val accounts = LocalSeed.json.getAsJsonArray("accounts").map { it.asJsonObject }

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts.firstOrNull { it["email"].asString.equals(email.trim(), ignoreCase = true) }
        val error = when {
            account == null -> "No account is registered for this email address."
            password.isEmpty() -> "A password is required to sign in."
            account["password"].asString != password -> "The password is incorrect for this account."
            else -> null
        }
        if (error != null) return Tasks.forException(Exception(error))
        currentUser = FirebaseUser(account!!["uid"].asString)
        return Tasks.forResult(AuthResult())
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}
