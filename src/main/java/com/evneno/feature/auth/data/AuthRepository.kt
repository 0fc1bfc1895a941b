/*
 * Wraps FirebaseAuth email and password sign-in and sign-out, and mirrors the signed-in user into
 * a StateFlow that observers can collect. signIn reports through a callback once Firebase's task
 * completes, and it updates the flow only on success. signOut clears the flow at once, and
 * checkActiveSession re-reads Firebase's current user into it.
 */
package com.evneno.feature.auth.data

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AuthRepository {
    private val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()

    private val _currentUser = MutableStateFlow<FirebaseUser?>(firebaseAuth.currentUser)
    val currentUser: StateFlow<FirebaseUser?> = _currentUser

    fun signIn(
        email: String,
        password: String,
        onResult: (success: Boolean, errorMessage: String?) -> Unit
    ) {
        firebaseAuth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    _currentUser.value = firebaseAuth.currentUser
                    onResult(true, null)
                } else {
                    // Falls back to a fixed message when the task has no exception or the
                    // exception has no localized message, so the callback never receives null on
                    // failure.
                    onResult(false, task.exception?.localizedMessage ?: "Authentication failed.")
                }
            }
    }

    fun signOut(onComplete: () -> Unit) {
        firebaseAuth.signOut()
        _currentUser.value = null
        onComplete()
    }

    fun checkActiveSession(): Boolean {
        _currentUser.value = firebaseAuth.currentUser
        return firebaseAuth.currentUser != null
    }
}
