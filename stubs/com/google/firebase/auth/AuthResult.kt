// Stand-in for the Firebase Auth SDK: the result of a successful sign-in.
package com.google.firebase.auth

class AuthResult internal constructor()
