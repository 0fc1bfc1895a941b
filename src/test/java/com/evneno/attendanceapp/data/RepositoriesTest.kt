/*
 * Runs the repositories against the in-memory Firestore and Auth that are filled from the seed
 * file, with Robolectric supplying Location. Both stores are process-wide singletons, so anything
 * a test signs in or writes stays for later tests. That is why sessions are ended and changed
 * fields are put back. The checks cover attendance status by role and geofence, user lookups that
 * need a session, organization lookup, and the provisioning and member repositories.
 */
package com.evneno.attendanceapp.data

import android.location.Location
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private fun location(lat: Double, lng: Double) = Location("gps").apply { latitude = lat; longitude = lng }

    @Test
    fun attendanceStatusFollowsRoleThenGeofence() = runBlocking {
        val repository = AttendanceRepositoryImpl()
        suspend fun submit(role: String, at: Location) = repository.submitAttendance(
            User(uid = "uid-status", name = "Status Check", role = role, orgId = "org-brightpath"),
            at, "uid-status", "PRESENT", true, 85.0, 12.9716, 77.5946, 150f
        ).getOrThrow()

        // The founder is far outside the fence yet still gets the founder message, so the role is
        // decided before any distance check.
        assertEquals("Founder Action Audited", submit("Founder", location(14.5541, 77.1032)).serverMessage)
        val inside = submit("Member", location(12.9716, 77.5946))
        assertEquals("Staff Entry Logged", inside.serverMessage)
        assertTrue(inside.isInsideGeofence)
        // 0.0044 degrees of latitude north of the centre is about 490 m, well beyond the 150 m
        // radius passed in.
        val outside = submit("Member", location(12.9760, 77.5946))
        assertEquals("Geofence Boundary Violation", outside.serverMessage)
        assertFalse(outside.isInsideGeofence)
        assertTrue(outside.distanceCalculated > 150f)
    }

    @Test
    fun userRepositoryNeedsASessionAndListsMembersByOrganization() = runBlocking {
        val users = UserRepositoryImpl()
        FirebaseAuth.getInstance().signOut()
        // Without a signed-in user the permission lookup fails instead of returning null.
        assertTrue(users.fetchUserPermissions().isFailure)

        FirebaseAuth.getInstance().signInWithEmailAndPassword("admin@brightpath.example", "admin-pass")
        assertEquals("Vikram Shah", users.fetchUserPermissions().getOrThrow()!!.name)
        val names = users.fetchOrgMembers("org-brightpath", "Admin").getOrThrow().map { it.name }
        // This is a list, so the assertion also fixes the order in which members come back.
        assertEquals(listOf("Vikram Shah", "Meera Iyer", "Asha Rao"), names)
        assertEquals(emptyList<User>(), users.fetchOrgMembers("org-elsewhere", "Admin").getOrThrow())
        // A founder gets the members whatever organization id is asked for, while an admin asking
        // for another organization gets none.
        assertEquals(names, users.fetchOrgMembers("org-elsewhere", "Founder").getOrThrow().map { it.name })
        assertTrue(users.resetDeviceBinding("uid-nobody").isFailure)
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun organizationLookupGivesTheSeededOrganizationOrNull() = runBlocking {
        val organizations = OrganizationRepositoryImpl()
        assertEquals(
            Organization("org-brightpath", "Brightpath Learning Centre", 12.9716, 77.5946, 150f),
            organizations.fetchOrganizationDetails("org-brightpath").getOrThrow()
        )
        // A missing organization gives a success holding null, not a failure.
        assertNull(organizations.fetchOrganizationDetails("org-missing").getOrThrow())
    }

    @Test
    fun provisioningAndMemberRepositoriesStillWork() = runBlocking {
        assertTrue(ProvisioningRepository().createSchoolInstance("head@riverside.example", "Riverside School", "1 River Road").isSuccess)
        val created = FirebaseFirestore.getInstance().collection("organizations")
            .whereEqualTo("name", "Riverside School").get().await()
        assertEquals(1, created.toObjects(Organization::class.java).size)

        val members = MemberRepository()
        assertEquals(
            setOf("Vikram Shah", "Meera Iyer", "Asha Rao"),
            members.fetchOrgMembers("org-brightpath").getOrThrow().map { it.name }.toSet()
        )
        val admin = FirebaseFirestore.getInstance().collection("users").document("uid-admin")
        assertTrue(members.resetDeviceBinding("uid-admin").isSuccess)
        assertEquals("", admin.get().await().toObject(User::class.java)!!.deviceId)
        // Writes a device id back so that later tests sharing the process-wide store do not see
        // the cleared binding.
        admin.update("deviceId", "device-admin-01")
        assertTrue(members.resetDeviceBinding("uid-nobody").isFailure)
    }
}
