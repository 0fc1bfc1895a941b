/*
 * Holds the attendance screen's Compose state and turns user actions into repository calls, each
 * of which writes a fresh copy of one AttendanceUiState. Loading starts in init: the profile fetch
 * leads to the personal trail and, for non-Member roles, to the organisation member list, while
 * every branch or a 4-second watchdog sets dataInitialized. submitAttendance resolves the
 * organisation's geofence, runs the security check unless simulation mode is on, submits through
 * the repository and puts the result at the top of the trail. The shift stage and session anchor
 * date set by advanceShiftStage and forceUpdateShiftStage decide which date a new trail entry is
 * grouped under. exportLedgerToPdf writes the current trail as a hand-built PDF.
 */
package com.evneno.attendanceapp.ui

import android.location.Location
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evneno.attendanceapp.data.AttendanceRepository
import com.evneno.attendanceapp.data.OrganizationRepository
import com.evneno.attendanceapp.data.UserRepository
import com.evneno.attendanceapp.location.GeofenceService
import com.evneno.attendanceapp.security.SecurityOrchestrator
import com.evneno.attendanceapp.security.ValidationResult
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AttendanceViewModel(
    private val userRepo: UserRepository,
    private val attendanceRepo: AttendanceRepository,
    private val orgRepo: OrganizationRepository,
    private val securityOrchestrator: SecurityOrchestrator
) : ViewModel() {

    /**
     * Compose snapshot state with a private setter: every change replaces the whole object through
     * copy, so readers see one consistent state and only this class can write it.
     */
    var uiState by mutableStateOf(AttendanceUiState())
        private set

    init {
        fetchUserPermissions()

        // Watchdog: mark data as initialized after 4s if loading hasn't finished by then
        viewModelScope.launch {
            // The flag becomes true even when a repository call has not returned. If a load branch
            // has already set it, this changes nothing.
            delay(4000)
            if (!uiState.dataInitialized) {
                uiState = uiState.copy(dataInitialized = true)
            }
        }
    }

    // --- STATE RECOVERY & CLEANUP ---
    fun resetStateOnLogOut() {
        // Simulation mode, shift stage, profile and trail all go back to their defaults too. init
        // does not run again, so nothing here sets dataInitialized; it keeps its default until
        // fetchUserPermissions is called again.
        uiState = AttendanceUiState() // Resets the whole state to its defaults
    }

    fun setSyncingState(isSyncing: Boolean) {
        uiState = uiState.copy(isSyncing = isSyncing)
    }

    /**
     * isSyncing is cleared before onComplete runs, so the callback sees it as false. Because this
     * runs in viewModelScope, onComplete is never called if the ViewModel is cleared during the
     * 800 ms.
     */
    fun triggerPremiumTransition(onComplete: () -> Unit) {
        viewModelScope.launch {
            uiState = uiState.copy(isSyncing = true)
            delay(800) // Keeps the syncing indicator visible for the transition
            uiState = uiState.copy(isSyncing = false)
            onComplete()
        }
    }

    fun clearAttendanceStatus() {
        uiState = uiState.copy(attendanceStatus = "")
    }

    // --- REPOSITORY BRIDGES ---
    fun fetchUserPermissions() {
        viewModelScope.launch {
            // Every outcome ends with dataInitialized true. It is set directly for a null profile,
            // a failure or a Member role, and through fetchOrgMembers otherwise. The trail fetch
            // runs in its own coroutine and does not gate the flag.
            userRepo.fetchUserPermissions().onSuccess { profile ->
                if (profile != null) {
                    uiState = uiState.copy(currentUserProfile = profile)
                    // A null uid becomes "", which fetchPersonalAttendanceTrail rejects at its
                    // blank check, so no trail is requested.
                    fetchPersonalAttendanceTrail(profile.uid ?: "")

                    // Any role other than exactly "Member", including a null role, loads the
                    // member list.
                    if (profile.role != "Member") {
                        fetchOrgMembers()
                    } else {
                        uiState = uiState.copy(dataInitialized = true)
                    }
                } else {
                    uiState = uiState.copy(dataInitialized = true)
                }
            }.onFailure {
                uiState = uiState.copy(dataInitialized = true)
            }
        }
    }

    fun fetchPersonalAttendanceTrail(userId: String) {
        // A blank id returns before anything is launched, so the existing trail is left as it is.
        if (userId.isBlank()) return

        viewModelScope.launch {
            try {
                // getOrThrow turns a failed Result into an exception, so one catch covers both the
                // repository failure and the mapping. A null timestamp or status becomes an empty
                // string.
                val fetchedItems = attendanceRepo.fetchAttendanceTrail(userId).getOrThrow().map { entry ->
                    AttendanceRecordItem(entry.timestamp ?: "", entry.status ?: "", false)
                }
                uiState = uiState.copy(attendanceTrail = fetchedItems)
            } catch (e: Exception) {
                // On failure the trail becomes a single row whose date slot holds "Notice" and
                // whose text carries the exception message. exportLedgerToPdf prints this row like
                // any other.
                uiState = uiState.copy(
                    attendanceTrail = listOf(AttendanceRecordItem("Notice", "No verification entries found on your ledger: ${e.message}", false))
                )
            }
        }
    }

    fun fetchOrgMembers() {
        viewModelScope.launch {
            // Reads the profile stored by fetchUserPermissions. A null orgId is sent as "" and a
            // null role as "Member".
            val orgId = uiState.currentUserProfile.orgId
            val role = uiState.currentUserProfile.role ?: "Member"

            userRepo.fetchOrgMembers(orgId ?: "", role).onSuccess { members ->
                uiState = uiState.copy(orgMembers = members, dataInitialized = true)
            }.onFailure {
                uiState = uiState.copy(dataInitialized = true)
            }
        }
    }

    fun resetDeviceBinding(userId: String) {
        viewModelScope.launch {
            uiState = uiState.copy(isSyncing = true)
            // On success the member reload is launched in its own coroutine, so isSyncing turns
            // false before the refreshed list arrives.
            userRepo.resetDeviceBinding(userId).onSuccess {
                fetchOrgMembers()
                uiState = uiState.copy(isSyncing = false)
            }.onFailure {
                uiState = uiState.copy(isSyncing = false)
            }
        }
    }

    fun submitAttendance(
        currentLocation: Location?,
        userId: String,
        status: String,
        liveFaceVector: FloatArray,
        registeredFaceVector: FloatArray,
        authorizedBssids: List<String>
    ) {
        viewModelScope.launch {
            uiState = uiState.copy(isSyncing = true)

            val profile = uiState.currentUserProfile
            val userOrgId = profile.orgId
            // The GeofenceService defaults stay in use when the profile has no org, the org is
            // "UNASSIGNED", or the fetched record is null. Each field also falls back on its own
            // when it is null.
            var targetLat = GeofenceService.SCHOOL_LAT_DEFAULT
            var targetLon = GeofenceService.SCHOOL_LNG_DEFAULT
            var allowedRadius = GeofenceService.RADIUS_METERS_DEFAULT

            if (!userOrgId.isNullOrBlank() && userOrgId != "UNASSIGNED") {
                orgRepo.fetchOrganizationDetails(userOrgId).onSuccess { orgConfig ->
                    if (orgConfig != null) {
                        targetLat = orgConfig.centerLatitude ?: targetLat
                        targetLon = orgConfig.centerLongitude ?: targetLon
                        allowedRadius = orgConfig.geofenceRadiusMeters?.toDouble() ?: allowedRadius
                    }
                }.onFailure { e ->
                    // Without the organization's site there is nothing to check the position against.
                    uiState = uiState.copy(isSyncing = false, attendanceStatus = "Sync Error: ${e.message}")
                    // onFailure is inline, so return@launch ends the whole coroutine from inside
                    // the lambda and neither the security check nor the submission runs.
                    return@launch
                }
            }

            // In simulation mode all three checks pass without calling the orchestrator, so the
            // Wi-Fi list, location and face vectors are not looked at.
            val validationResult = if (uiState.isSimulationMode) {
                ValidationResult(true, true, true)
            } else {
                securityOrchestrator.evaluateDynamicSecurityClearance(
                    authorizedBssids = authorizedBssids, liveLocation = currentLocation,
                    schoolLat = targetLat, schoolLng = targetLon, geofenceRadius = allowedRadius,
                    liveFaceVector = liveFaceVector, registeredFaceVector = registeredFaceVector
                )
            }

            if (!validationResult.isFullyAuthorized) {
                // Example: Wi-Fi valid but geofence and face invalid gives "Verification Failed:
                // [GPS Perimeter Breach] [Biometric Core Mismatch]". trim drops the trailing space
                // left when only the first tags are appended.
                val errorLog = buildString {
                    append("Verification Failed: ")
                    if (!validationResult.isWifiValid) append("[Wi-Fi Out of Bounds] ")
                    if (!validationResult.isGeofenceValid) append("[GPS Perimeter Breach] ")
                    if (!validationResult.isFaceValid) append("[Biometric Core Mismatch]")
                }.trim()
                uiState = uiState.copy(isSyncing = false, attendanceStatus = errorLog)
                return@launch
            }

            // When no fix was given, a synthetic Location placed at the target centre is submitted
            // in its place.
            val activeGps = currentLocation ?: Location("Fallback").apply {
                latitude = targetLat
                longitude = targetLon
            }
            // The accuracy score is a fixed value chosen by mode, not taken from the face
            // comparison.
            val faceScore = if (uiState.isSimulationMode) 100.0 else 85.0

            // The radius is narrowed to Float here. faceVerified comes from the validation result,
            // which is always true in simulation mode.
            attendanceRepo.submitAttendance(
                userProfile = profile, currentLocation = activeGps, userId = userId,
                status = status, faceVerified = validationResult.isFaceValid,
                accuracyScore = faceScore, targetLatitude = targetLat,
                targetLongitude = targetLon, allowedRadiusMeters = allowedRadius.toFloat()
            ).onSuccess { ledgerEntry ->
                val trailStatusText = "${ledgerEntry.serverMessage} (${"%.1f".format(Locale.getDefault(), ledgerEntry.distanceCalculated)}m from center) at ${ledgerEntry.formattedTimestamp}"

                // Group the new entry under the session's anchor date, or today if no session is active
                val entryDate = uiState.sessionAnchorDate.takeIf { it.isNotBlank() }
                    ?: SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date())

                val newTrailEntry = AttendanceRecordItem(
                    dateString = entryDate,
                    statusText = trailStatusText,
                    false
                )

                // The new row goes first, any existing row with identical text is dropped, then at
                // most nine older rows are kept. Example: 12 rows with one duplicate leaves 11,
                // take keeps 9, and the new row makes 10.
                uiState = uiState.copy(
                    isSyncing = false,
                    attendanceStatus = ledgerEntry.serverMessage,
                    attendanceTrail = listOf(newTrailEntry) + uiState.attendanceTrail
                        .filterNot { it.statusText == trailStatusText }
                        .take(9),
                    distanceFromCenterMeters = ledgerEntry.distanceCalculated,
                    successfulCheckInTime = ledgerEntry.formattedTimestamp
                )
            }.onFailure { networkException ->
                uiState = uiState.copy(
                    isSyncing = false,
                    attendanceStatus = "Sync Error: ${networkException.message}",
                    distanceFromCenterMeters = null
                )
            }
        }
    }

    /**
     * Stages step from NOT_STARTED to ACTIVE_DUTY to ON_BREAK. Leaving a break does not change
     * state here; it only passes ACTIVE_DUTY to the callback. In this class only
     * forceUpdateShiftStage assigns PENDING_END.
     */
    fun advanceShiftStage(onVerificationRequired: (ShiftStage) -> Unit) {
        val currentStage = uiState.currentShiftStage
        val todayStr = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date())

        when (currentStage) {
            // The anchor date is fixed here, so a shift that crosses midnight keeps grouping its
            // entries under its start day.
            ShiftStage.NOT_STARTED -> {
                uiState = uiState.copy(
                    currentShiftStage = ShiftStage.ACTIVE_DUTY,
                    sessionAnchorDate = todayStr, // Session date is fixed when the shift starts
                    attendanceStatus = "Shift active. Monitoring perimeter lines."
                )
            }
            ShiftStage.ACTIVE_DUTY -> {
                uiState = uiState.copy(
                    currentShiftStage = ShiftStage.ON_BREAK,
                    attendanceStatus = "Shift paused. System set to break state."
                )
            }
            ShiftStage.ON_BREAK -> {
                onVerificationRequired(ShiftStage.ACTIVE_DUTY)
            }
            // Clearing the anchor means the next submission is grouped under that day's date.
            ShiftStage.PENDING_END -> {
                uiState = uiState.copy(
                    currentShiftStage = ShiftStage.NOT_STARTED,
                    sessionAnchorDate = "",
                    distanceFromCenterMeters = null,
                    attendanceStatus = "Shift closed. Session sealed."
                )
            }
        }
    }

    fun forceUpdateShiftStage(targetStage: ShiftStage) {
        uiState = uiState.copy(currentShiftStage = targetStage)
        // The anchor is only filled when blank, so resuming from a break keeps the shift's start
        // date. Forcing ACTIVE_DUTY without a prior start anchors today, and other stages leave
        // the anchor untouched.
        if (targetStage == ShiftStage.ACTIVE_DUTY && uiState.sessionAnchorDate.isBlank()) {
            val todayStr = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date())
            uiState = uiState.copy(sessionAnchorDate = todayStr)
        }
    }

    fun toggleSimulationMode(enabled: Boolean) {
        // Switching mode in either direction ends any shift and clears its anchor, so no session
        // carries over from one mode to the other.
        uiState = uiState.copy(
            isSimulationMode = enabled,
            currentShiftStage = ShiftStage.NOT_STARTED,
            sessionAnchorDate = "",
            attendanceStatus = if (enabled) "Simulation sandbox loaded. Master bypass restored." else "Strict staff enforcements enabled."
        )
    }

    fun createNewOrg(adminEmail: String, orgId: String, address: String) {
        viewModelScope.launch {
            uiState = uiState.copy(isSyncing = true)
            orgRepo.createNewOrg(adminEmail, orgId, address).onSuccess {
                uiState = uiState.copy(isSyncing = false, attendanceStatus = "Successfully provisioned administrative invite token for $orgId")
            }.onFailure { e ->
                uiState = uiState.copy(isSyncing = false, attendanceStatus = "SaaS Provision Matrix Error: ${e.message}")
            }
        }
    }

    /**
     * The file name is fixed, so each export overwrites the previous report in cacheDir. Only the
     * write runs on IO, and onExportComplete is called only after it succeeds.
     */
    fun exportLedgerToPdf(cacheDir: File, onExportComplete: (File) -> Unit) {
        viewModelScope.launch {
            uiState = uiState.copy(isExportingPdf = true)
            try {
                val reportFile = File(cacheDir, "Attendance_Ledger_Report.pdf")
                val pdfBytes = buildLedgerPdf(uiState.attendanceTrail)
                withContext(Dispatchers.IO) { reportFile.writeBytes(pdfBytes) }
                uiState = uiState.copy(isExportingPdf = false)
                onExportComplete(reportFile)
            } catch (e: Exception) {
                uiState = uiState.copy(isExportingPdf = false, attendanceStatus = "PDF Generation Failed: ${e.message}")
            }
        }
    }

    /**
     * A one-page PDF listing the trail rows, from plain PDF objects: android.graphics.pdf is missing
     * on some hosts. Text is Latin-1 in the standard Helvetica font.
     */
    private fun buildLedgerPdf(rows: List<AttendanceRecordItem>): ByteArray {
        // Each row becomes two lines, the date and then the indented status. Every line goes on
        // one page with no wrapping: starting at y 800 and stepping 14 points, the 57th line sits
        // at y 16.
        val lines = listOf("Attendance Ledger Report - ${uiState.currentUserProfile.name ?: ""}", "") +
            rows.flatMap { listOf(it.dateString, "    ${it.statusText}") }
        // Backslashes are escaped first so the ones added for parentheses are not doubled.
        // Example: a(b) becomes (a\(b\)) Tj T*, which shows the string and then moves down one
        // leading.
        val text = lines.joinToString("\n") { line ->
            "(" + line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj T*"
        }
        // Opens a text object with font F1 at 10 pt and 14-point leading, starting at (40, 800) on
        // the 595 by 842 page declared below.
        val content = "BT /F1 10 Tf 14 TL 40 800 Td\n$text\nET"
        // Object numbers are the list index plus one, matching the references: catalog 1 points to
        // pages 2, which lists page 3, which uses font 4 and content 5. Length is the Latin-1 byte
        // count of the content.
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length ${content.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$content\nendstream"
        )
        // Latin-1 writes one byte a character, so string lengths are the byte offsets of the xref table.
        val pdf = StringBuilder("%PDF-1.4\n")
        // Each offset is the builder length just before that object's header is appended. Example:
        // object 1 starts at 9, the length of "%PDF-1.4\n".
        val offsets = objects.mapIndexed { index, body ->
            pdf.length.also { pdf.append("${index + 1} 0 obj\n$body\nendobj\n") }
        }
        val xrefOffset = pdf.length
        // The table has one more entry than objects: entry 0 is the free head with generation
        // 65535. Each entry line is 20 bytes, with 10-digit offsets, and Locale.ROOT keeps the
        // digits ASCII.
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", it)) }
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xrefOffset\n%%EOF\n")
        // Unmappable characters become '?', still one byte each, so the offsets recorded above
        // stay correct.
        return pdf.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
