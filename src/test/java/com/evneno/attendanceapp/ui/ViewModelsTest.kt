/*
 * Drives AttendanceViewModel and AuthViewModel under Robolectric with a paused main looper, so the
 * work they start only runs when idle() drains it. This lets the tests see the state both before
 * and after that work. Each test starts signed in as the seeded founder. Repositories can be
 * replaced by inline objects whose calls fail, to check how a failure reaches uiState. Submissions
 * are checked through the status text, the syncing flag and the distance, with the orchestrator
 * built from the real Wi-Fi, geofence and face checks.
 */
package com.evneno.attendanceapp.ui

import android.app.Application
import android.location.Location
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.evneno.attendanceapp.biometrics.FaceVectorValidator
import com.evneno.attendanceapp.data.AttendanceLogEntry
import com.evneno.attendanceapp.data.AttendanceRepository
import com.evneno.attendanceapp.data.AttendanceRepositoryImpl
import com.evneno.attendanceapp.data.AttendanceSubmissionResult
import com.evneno.attendanceapp.data.Organization
import com.evneno.attendanceapp.data.OrganizationRepository
import com.evneno.attendanceapp.data.OrganizationRepositoryImpl
import com.evneno.attendanceapp.data.User
import com.evneno.attendanceapp.data.UserRepositoryImpl
import com.evneno.attendanceapp.location.GeofenceService
import com.evneno.attendanceapp.security.SecurityOrchestrator
import com.evneno.feature.auth.data.WifiHardwareValidator
import com.evneno.feature.auth.ui.AuthViewModel
import com.google.firebase.auth.FirebaseAuth
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val face = floatArrayOf(0.2f, 0.9f, 0.4f)
    private val orgCentre = Location("gps").apply { latitude = 12.9716; longitude = 77.5946 }

    /**
     * Runs every task queued on the main looper, which is where the view models' queued work
     * completes in these tests.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun viewModel(
        attendance: AttendanceRepository = AttendanceRepositoryImpl(),
        organizations: OrganizationRepository = OrganizationRepositoryImpl()
    ) = AttendanceViewModel(
        UserRepositoryImpl(), attendance, organizations,
        SecurityOrchestrator(WifiHardwareValidator(app), GeofenceService(), FaceVectorValidator())
    )

    @Before
    fun signInFounder() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("founder@brightpath.example", "founder-pass")
    }

    @Test
    fun authViewModelIsBusyUntilTheFailureMessageArrives() {
        FirebaseAuth.getInstance().signOut()
        val auth = AuthViewModel()
        var succeeded = false
        auth.executeLogin("member@brightpath.example", "", onAuthSuccess = { succeeded = true })
        // The flag is already set before idle(), so the login work is queued rather than finished
        // inside executeLogin.
        assertTrue(auth.isProcessing)
        idle()
        assertFalse(auth.isProcessing)
        // The message is the seed Auth's text for an empty password on a known account, passed
        // through unchanged.
        assertEquals("A password is required to sign in.", auth.authStatus)
        assertFalse(succeeded || auth.isUserLoggedIn())
    }

    @Test
    fun submissionAtTheOrganizationCentreFailsOnlyOnWifi() {
        val viewModel = AttendanceViewModelFactory(app).create(AttendanceViewModel::class.java)
        // Lets the view model finish its loading on creation before the submission starts.
        idle()
        viewModel.submitAttendance(orgCentre, "uid-founder", "PRESENT", face, face, listOf("AA:BB:CC:DD:EE:FF"))
        idle()
        // No Wi-Fi is joined in this test, so only the Wi-Fi check fails, while the centre
        // location and identical faces pass.
        assertEquals("Verification Failed: [Wi-Fi Out of Bounds]", viewModel.uiState.attendanceStatus)
        assertFalse(viewModel.uiState.isSyncing)
    }

    @Test
    fun failedOrganizationLookupStopsTheSubmission() {
        val unreachable = object : OrganizationRepository {
            override suspend fun createNewOrg(adminEmail: String, orgId: String, address: String) = Result.success(Unit)
            override suspend fun fetchOrganizationDetails(orgId: String): Result<Organization?> =
                Result.failure(IOException("organization unreachable"))
        }
        val viewModel = viewModel(organizations = unreachable)
        idle()
        // With simulation mode on and no BSSIDs, the test expects the failure to come from the
        // organization lookup alone, with its exception message after the Sync Error prefix.
        viewModel.toggleSimulationMode(true)
        viewModel.submitAttendance(orgCentre, "uid-founder", "PRESENT", face, face, emptyList())
        idle()
        assertEquals("Sync Error: organization unreachable", viewModel.uiState.attendanceStatus)
        assertFalse(viewModel.uiState.isSyncing)
    }

    @Test
    fun unreachableLedgerGivesNoticeRowAndSyncError() {
        val unreachable = object : AttendanceRepository {
            override suspend fun submitAttendance(
                userProfile: User, currentLocation: Location, userId: String, status: String, faceVerified: Boolean,
                accuracyScore: Double, targetLatitude: Double, targetLongitude: Double, allowedRadiusMeters: Float
            ): Result<AttendanceSubmissionResult> = Result.failure(IOException("ledger unreachable"))

            override suspend fun fetchAttendanceTrail(userId: String): Result<List<AttendanceLogEntry>> =
                Result.failure(IOException("ledger unreachable"))
        }
        val viewModel = viewModel(attendance = unreachable)
        idle()
        assertEquals(
            listOf(AttendanceRecordItem("Notice", "No verification entries found on your ledger: ledger unreachable")),
            viewModel.uiState.attendanceTrail
        )

        viewModel.toggleSimulationMode(true)
        viewModel.submitAttendance(orgCentre, "uid-founder", "PRESENT", face, face, emptyList())
        idle()
        assertEquals("Sync Error: ledger unreachable", viewModel.uiState.attendanceStatus)
        // A failed submission leaves no distance to show.
        assertNull(viewModel.uiState.distanceFromCenterMeters)
    }
}
