/*
 * Maps a user's Firestore document, including role, organization and bound device; the null
 * defaults let Firestore build it without arguments.
 */
package com.evneno.attendanceapp.data

import com.google.firebase.firestore.IgnoreExtraProperties

@IgnoreExtraProperties
data class User(
    val uid: String? = null,
    val name: String? = null,
    val email: String? = null,
    val role: String? = null,
    val orgId: String? = null,
    val deviceId: String? = null,
    val personalityArchetype: String? = null,
    val securityProfileName: String? = null
)
