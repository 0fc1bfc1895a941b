/*
 * Maps an organization's Firestore document; the null defaults give the no-argument constructor
 * Firestore needs, and unknown fields are ignored.
 */
package com.evneno.attendanceapp.data

import com.google.firebase.firestore.IgnoreExtraProperties

@IgnoreExtraProperties
data class Organization(
    val orgId: String? = null,
    val orgName: String? = null,
    val centerLatitude: Double? = null,
    val centerLongitude: Double? = null,
    val geofenceRadiusMeters: Float? = null
)
