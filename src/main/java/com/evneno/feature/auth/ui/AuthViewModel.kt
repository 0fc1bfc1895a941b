/*
 * Exposes login and logout to the Compose UI, and keeps a status message and a busy flag in
 * observable state that recomposes its readers. executeLogin sets the busy flag and clears the old
 * message before it calls the repository. In the callback it clears the flag, then either runs the
 * success callback or stores the error text.
 */
package com.evneno.feature.auth.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.evneno.feature.auth.data.AuthRepository

class AuthViewModel(
    private val repository: AuthRepository = AuthRepository()
) : ViewModel() {

    var authStatus by mutableStateOf("")
        private set

    var isProcessing by mutableStateOf(false)
        private set

    // Refreshes and reports the current Firebase session
    fun isUserLoggedIn(): Boolean {
        return repository.checkActiveSession()
    }

    fun executeLogin(email: String, password: String, onAuthSuccess: () -> Unit) {
        isProcessing = true
        authStatus = ""

        repository.signIn(email, password) { success, errorMessage ->
            isProcessing = false
            if (success) {
                onAuthSuccess()
            } else {
                authStatus = errorMessage ?: "Error verifying credentials."
            }
        }
    }

    fun executeLogout(onLogoutComplete: () -> Unit) {
        repository.signOut {
            onLogoutComplete()
        }
    }
}
