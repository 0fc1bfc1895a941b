/*
 * Renders the attendance dashboard screen in Jetpack Compose, driven entirely by
 * `AttendanceViewModel.uiState` and one local flag that swaps the scrolling main column for
 * `SecurityDashboard`. The main column shows the parts that apply to the signed-in profile: a
 * greeting, a sandbox toggle, a shift-stage card, a single action button, a status message, the
 * attendance trail, share and export buttons, an about box and a console link. Role and archetype
 * checks on `userProfile` decide which of these appear and which path the action button takes. On
 * the direct path a tap makes one `submitAttendance` call; on the shift path it goes through
 * `advanceShiftStage` and may also submit a start or close status. The two top-level helpers open
 * the system share chooser, and the PDF export hands the file produced by the view model to
 * `sharePdfReport`.
 */
package com.evneno.attendanceapp.ui

import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import com.evneno.attendanceapp.util.SecurityDashboard
import com.evneno.feature.auth.ui.ColorSaffron
import com.evneno.feature.auth.ui.ColorSapphire
import com.evneno.feature.auth.ui.JetBlackText
import com.evneno.feature.auth.ui.MutedSlate
import com.evneno.feature.auth.ui.SoftLogoWhite
import com.evneno.feature.auth.ui.MonopolySuccessTick
import java.io.File
import java.util.Locale

/**
 * Builds an `ACTION_SEND` intent with fixed plain text and wraps it in a chooser, so the user
 * picks a target app every time. No `FLAG_ACTIVITY_NEW_TASK` is added, so the given context must
 * be able to start activities directly, as an Activity context can. The dashboard passes
 * `LocalContext.current`.
 */
fun shareAppFile(context: Context) {
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, "Join the Brightpath Learning network. Download the latest release build here: https://brightpath.example/downloads/test-track")
        type = "text/plain"
    }
    val shareIntent = Intent.createChooser(sendIntent, "Share Brightpath App via")
    context.startActivity(shareIntent)
}

fun sharePdfReport(context: Context, pdfFile: File) {
    val authority = "${context.packageName}.fileprovider"
    val uri = FileProvider.getUriForFile(context, authority, pdfFile)

    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_STREAM, uri)
        type = "application/pdf"
        // Without this grant the receiving app gets the URI but is denied when it tries to open
        // the stream.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // The chooser wraps the send intent, so the read grant travels with the app the user selects.
    val shareIntent = Intent.createChooser(sendIntent, "Export Cryptographic Ledger Report")
    context.startActivity(shareIntent)
}

/**
 * Composes the whole screen from the state read at each composition. Click lambdas capture the
 * `uiState` and `userProfile` values from the composition in which they were created, so every
 * decision made inside them uses that snapshot and not a fresh read from the view model.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun AttendanceDashboard(
    viewModel: AttendanceViewModel,
    navController: NavController,
    onSignOutTriggered: () -> Unit = {}
) {
    // ------- Data from viewModel.uiState.currentUserProfile -------
    val userProfile = viewModel.uiState.currentUserProfile
    // A single read of the state object, shared by every branch and lambda below, so all of them
    // see the same values during one composition.
    val uiState = viewModel.uiState
    // Local UI state held with `remember`, not `rememberSaveable`, so it resets to false if the
    // composable is recreated, for example on a configuration change.
    var showSecurityDashboard by remember { mutableStateOf(false) }
    // The scroll state is remembered here, outside the branch, so the main column's scroll
    // position survives a trip into the security dashboard and back.
    val scrollState = rememberScrollState()
    val context = LocalContext.current

    // Back is intercepted only while the security dashboard is shown and simply returns to the
    // main column. Otherwise the handler is disabled and back falls through to the normal
    // navigation handling.
    BackHandler(enabled = showSecurityDashboard) {
        showSecurityDashboard = false
    }

    // The top bar's title, navigation icon and actions all switch on the same flag as the body, so
    // the bar and the content always change together.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (showSecurityDashboard) {
                        // The security title uses a smaller 12sp medium font than the default
                        // title below.
                        Text(
                                "Security Audit Dashboard",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium
                                )
                        )
                    } else {
                        Text("Pathshala Attendance")
                    }
                },
                navigationIcon = {
                     if (showSecurityDashboard) {
                                // Does the same as the back handler, giving a visible way out of
                                // the security dashboard.
                                IconButton(onClick = { showSecurityDashboard = false }) {
                                    Icon(
                                        imageVector = Icons.Default.ArrowBack,
                                        contentDescription = "Back",
                                        tint = ColorSapphire
                                    )
                                }
                     }
                },
                actions = {
                    if (!showSecurityDashboard) {
                        // Sign-out appears only on the main view. With the default empty lambda,
                        // tapping it does nothing.
                        IconButton(onClick = onSignOutTriggered) {
                            Icon(
                                imageVector = Icons.Filled.ExitToApp,
                                contentDescription = "Sign Out",
                                tint = ColorSaffron
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SoftLogoWhite
                )
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(SoftLogoWhite)
        ) {
            // Only one of the two bodies is composed at a time; the main column leaves composition
            // while the dashboard is open.
            if (showSecurityDashboard) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The security dashboard receives the same view model instance, so both views
                    // work on one shared state.
                    SecurityDashboard(viewModel = viewModel)
                }
            } else {
                // `verticalScroll` is applied before `padding`, so the 24dp inset scrolls with the
                // content instead of staying fixed at the edges.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The greeting is skipped when the name is null, blank or exactly "User". In
                    // that case a 24dp spacer keeps the content that follows at a similar offset.
                    if (!userProfile.name.isNullOrBlank() && userProfile.name != "User") {
                        // Keyed on the profile object, so the label is recomputed only when the
                        // profile changes. It takes the archetype first, then the role, then
                        // "User"; for example, archetype null and role "Admin" gives "Admin".
                        val archetypeText = remember(userProfile) {
                            userProfile.personalityArchetype ?: userProfile.role ?: "User"
                        }
                        Text(
                                text = "Namaste ${userProfile.name}, $archetypeText",
                                style = MaterialTheme.typography.titleMedium,
                                color = JetBlackText,
                                textAlign = TextAlign.Center
                        )
                        // The security profile line is added only when that field is non-blank,
                        // with its own 4dp gap above it.
                        if (!userProfile.securityProfileName.isNullOrBlank()) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                    text = "Security Profile: ${userProfile.securityProfileName}",
                                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                                    color = ColorSapphire
                            )
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                    } else {
                        Spacer(modifier = Modifier.height(24.dp))
                    }

                    // Founder testing sandbox toggle
                    if (userProfile.role == "Founder" || userProfile.personalityArchetype == "FINISHER") {
                        // Shown only when the role is "Founder" or the archetype is "FINISHER".
                        // Tapping the row writes the opposite of the `isSimulationMode` value
                        // captured in this composition back through `toggleSimulationMode`.
                        Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 16.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(ColorSapphire.copy(alpha = 0.05f))
                                    .border(1.dp, ColorSapphire.copy(alpha = 0.15f), RoundedCornerShape(8.dp))
                                    .combinedClickable(
                                        onClick = { viewModel.toggleSimulationMode(!uiState.isSimulationMode) } 
                                    )
                                    .padding(12.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = "Founder Testing Sandbox",
                                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                                    color = ColorSapphire
                                )
                                // The status line reads the staff-enforcement text when simulation
                                // is on and the bypass text when it is off.
                                Text(
                                    text = if (uiState.isSimulationMode) {
                                        "Status: Simulated Staff Enforcements Active"
                                    } else {
                                        "Status: Global Master Admin Bypass Active"
                                    },
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MutedSlate
                                )
                            }
                            // A 12dp dot with a 6dp corner radius renders as a circle: green while
                            // simulation is on, slate while it is off.
                            Box(
                                    modifier = Modifier
                                        .size(12.dp)
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(if (uiState.isSimulationMode) Color(0xFF1B5E20) else MutedSlate)
                            )
                        }
                    }

                    // Shift Clock States UI Card
                    if ((userProfile.role != "Founder" && userProfile.personalityArchetype != "FINISHER") || uiState.isSimulationMode) {
                        // The stage card uses the same test as the button: it shows for any user
                        // who is neither Founder nor FINISHER, and for those two only while
                        // simulation is on. The `when` has no `else`, so it must list every
                        // `ShiftStage` value to compile, and it yields a label, a colour and
                        // advice text that are destructured here.
                        val (stageLabel, stageColor, stageAdvice) = when (uiState.currentShiftStage) {
                            ShiftStage.NOT_STARTED -> Triple("● SHIFT NOT STARTED", MutedSlate, "Cross campus line & tap button to launch ledger.")
                            ShiftStage.ACTIVE_DUTY -> Triple("● SYSTEM ACTIVE", Color(0xFF1B5E20), "Perimeter active. Taps log breaks; hold to close.")
                            ShiftStage.ON_BREAK -> Triple("● ON BREAK", Color(0xFFE65100), "Session paused. Re-enter campus to verify.")
                            ShiftStage.PENDING_END -> Triple("● PENDING CLOSURE", ColorSapphire, "Final session verified. Tap to seal today's ledger.")
                        }

                        // The card's fill and border both derive from the stage colour, at alpha
                        // 0.08 and 0.2, so each stage tints the card its own colour.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(stageColor.copy(alpha = 0.08f))
                                .border(1.dp, stageColor.copy(alpha = 0.2f), RoundedCornerShape(8.dp))
                                .padding(10.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = stageLabel,
                                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                                color = stageColor
                            )
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = stageAdvice,
                                style = MaterialTheme.typography.bodySmall,
                                color = JetBlackText,
                                textAlign = TextAlign.Center
                            )
                        }
                        // The 20dp gap is added only when the card is shown, so the button sits
                        // directly below the sandbox row otherwise.
                        Spacer(modifier = Modifier.height(20.dp))
                    }

                    // Shift-Aware Button text & assignment
                    val buttonText = when {
                        // Syncing takes precedence over every other case, so the label reads
                        // "VERIFYING..." whatever the stage or role.
                        uiState.isSyncing -> "VERIFYING..."
                        // Uses the same shift-stage test as the card and the click handlers. The
                        // inner `when` maps each of the four stages to the action the next tap
                        // performs.
                        uiState.isSimulationMode || (userProfile.role != "Founder" && userProfile.personalityArchetype != "FINISHER") -> when (uiState.currentShiftStage) {
                            ShiftStage.NOT_STARTED -> "START SHIFT"
                            ShiftStage.ACTIVE_DUTY -> "GO ON BREAK"
                            ShiftStage.ON_BREAK -> "RESUME SHIFT"
                            ShiftStage.PENDING_END -> "END SHIFT & SEAL"
                        }
                        else -> "MARK ATTENDANCE" // Direct mark for founders outside simulation
                    }

                    // The colour depends only on the stage, not on the role test. A Founder
                    // outside simulation whose stage is `ACTIVE_DUTY` therefore sees a green "MARK
                    // ATTENDANCE" button.
                    val buttonColor = when {
                        uiState.currentShiftStage == ShiftStage.ACTIVE_DUTY -> Color(0xFF1B5E20)
                        uiState.currentShiftStage == ShiftStage.ON_BREAK -> Color(0xFFE65100)
                        uiState.currentShiftStage == ShiftStage.PENDING_END -> ColorSapphire
                        else -> ColorSaffron
                    }
                    // Halving the alpha is the only visual cue for syncing; the click itself is
                    // blocked by `enabled = !uiState.isSyncing` below.
                    val finalButtonColor =
                            if (uiState.isSyncing) buttonColor.copy(alpha = 0.5f) else buttonColor

                    // A clipped, filled `Box` with `combinedClickable` serves as the button, so it
                    // can take both a tap and a long press. Both handlers are disabled while
                    // `isSyncing` is true.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .clip(RoundedCornerShape(24.dp))
                            .background(finalButtonColor)
                            .combinedClickable(
                                enabled = !uiState.isSyncing,
                                onLongClick = {
                                    val usesShiftStages = uiState.isSimulationMode || (userProfile.role != "Founder" && userProfile.personalityArchetype != "FINISHER")
                                    if (usesShiftStages && uiState.currentShiftStage == ShiftStage.ACTIVE_DUTY) {
                                        // usesShiftStages is true for staff and in simulation
                                        // mode, and false only for Founder or FINISHER outside
                                        // simulation. A long press only moves
                                        // ACTIVE_DUTY to PENDING_END, matching the "hold to close"
                                        // advice on the card.
                                        viewModel.forceUpdateShiftStage(ShiftStage.PENDING_END)
                                    }
                                },
                                onClick = {
                                    val usesShiftStages = uiState.isSimulationMode || (userProfile.role != "Founder" && userProfile.personalityArchetype != "FINISHER")
                                    if (!usesShiftStages) {
                                        // Direct attendance mark
                                        val dummyLocation = Location("gps")
                                        // Direct path, for a Founder or FINISHER outside
                                        // simulation: a single "PRESENT" submission. It passes a
                                        // newly built `Location` with provider "gps", empty face
                                        // vectors and an empty BSSID list. A null `uid` becomes an
                                        // empty string.
                                        viewModel.submitAttendance(
                                            currentLocation = dummyLocation,
                                            userId = userProfile.uid ?: "",
                                            status = "PRESENT",
                                            liveFaceVector = FloatArray(0),
                                            registeredFaceVector = FloatArray(0),
                                            authorizedBssids = emptyList()
                                        )
                                    } else {
                                        // Shift interaction paths
                                        viewModel.advanceShiftStage { targetStage ->
                                            val dummyLocation = Location("gps")
                                            // Runs each time `advanceShiftStage` invokes the
                                            // callback with a target stage. It submits
                                            // "RESUME_RE_ENTRY" first and only then forces the
                                            // stage to the target, so the submission is issued
                                            // while the old stage is still set.
                                            viewModel.submitAttendance(
                                                currentLocation = dummyLocation,
                                                userId = userProfile.uid ?: "",
                                                status = "RESUME_RE_ENTRY",
                                                liveFaceVector = FloatArray(0),
                                                registeredFaceVector = FloatArray(0),
                                                authorizedBssids = emptyList()
                                            )
                                            // Applies the target stage handed to the callback,
                                            // which is how this path moves the shift forward.
                                            viewModel.forceUpdateShiftStage(targetStage)
                                        }
                                        // Reads the stage from the `uiState` captured at
                                        // composition, that is, the stage before this tap.
                                        // `NOT_STARTED` adds a "SHIFT_START" submission and
                                        // `PENDING_END` adds "SHIFT_CLOSED". Taps at `ACTIVE_DUTY`
                                        // or `ON_BREAK` add nothing here beyond what
                                        // `advanceShiftStage` does.
                                        if (uiState.currentShiftStage == ShiftStage.NOT_STARTED) {
                                            val dummyLocation = Location("gps")
                                            viewModel.submitAttendance(
                                                currentLocation = dummyLocation,
                                                userId = userProfile.uid ?: "",
                                                status = "SHIFT_START",
                                                liveFaceVector = FloatArray(0),
                                                registeredFaceVector = FloatArray(0),
                                                authorizedBssids = emptyList()
                                            )
                                        } else if (uiState.currentShiftStage == ShiftStage.PENDING_END) {
                                            // Sends the closing status with the same empty face
                                            // vectors, empty BSSID list and "gps" `Location` as
                                            // the other submissions.
                                            val dummyLocation = Location("gps")
                                            viewModel.submitAttendance(
                                                currentLocation = dummyLocation,
                                                userId = userProfile.uid ?: "",
                                                status = "SHIFT_CLOSED",
                                                liveFaceVector = FloatArray(0),
                                                registeredFaceVector = FloatArray(0),
                                                authorizedBssids = emptyList()
                                            )
                                            // The advance above has already sealed the
                                            // session, so no second advance follows here.
                                        }
                                    }
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // White text is drawn over every button colour, including the
                        // half-transparent one shown while syncing.
                        Text(
                            text = buttonText,
                            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                            color = Color.White
                        )
                    }

                    // The result area is composed only once the status string is non-empty.
                    if (uiState.attendanceStatus.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(20.dp))
                        
                        // Recomputed only when the distance or check-in time changes. For example,
                        // 12.345 and "09:05" give " (Distance from Center: 12.3m) at 09:05". In a
                        // locale that uses a decimal comma, the distance reads "12,3m"; a null
                        // distance and an empty time give an empty suffix.
                        val distanceSuffix = remember(
                            uiState.distanceFromCenterMeters,
                            uiState.successfulCheckInTime
                        ) {
                            val distText = uiState.distanceFromCenterMeters?.let { dist ->
                                String.format(Locale.getDefault(), " (Distance from Center: %.1fm)", dist)
                            } ?: ""
                            val datetimeText = if (uiState.successfulCheckInTime.isNotEmpty()) {
                                " at ${uiState.successfulCheckInTime}"
                            } else {
                                ""
                            }
                            "$distText$datetimeText"
                        }

                        // The status is sorted by case-sensitive substring tests, and the first
                        // matching branch wins. For example, "Logged outside Fence" lands in the
                        // success branch because "Logged" is checked before "Fence".
                        val status = uiState.attendanceStatus
                        when {
                            // Success keywords. "active" and "sealed" are lowercase, so "Active"
                            // or "Sealed" alone would not match this branch.
                            status.contains("Audited") || status.contains("Logged") || status.contains("active") || status.contains("sealed") || status.contains("initiated") || status.contains("Sandbox") -> {
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // The `MonopolySuccessTick` composable is placed above the
                                    // success text, followed by a 12dp gap.
                                    MonopolySuccessTick()
                                    Spacer(modifier = Modifier.height(12.dp))
                                    Text(
                                        text = "$status$distanceSuffix.\nPresence verified on the digital ledger.",
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = ColorSaffron,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                            // The perimeter-failure branch shows fixed guidance text and leaves
                            // out the distance and time suffix.
                            status.contains("Geofence") || status.contains("Fence") || status.contains("Violation") || status.contains("Verification Failed") -> {
                                Text(
                                    text = "$status.\nPerimeter Exception Error Detected.\nPlease align device telemetry specifications\nand attempt handshake routine once more.",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MutedSlate,
                                    textAlign = TextAlign.Center
                                )
                            }
                            else -> {
                                // Any status matching neither list is shown as is, with the suffix
                                // appended.
                                Text(
                                    text = "$status$distanceSuffix",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MutedSlate,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }

                    // The 24dp gap separates the action and status area from the trail heading
                    // whether or not a status is shown.
                    Spacer(modifier = Modifier.height(24.dp))

                    // --- Attendance Track ---
                    Text(
                            text = "Your Personal Attendance Trail",
                            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                            color = JetBlackText,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Start
                    )
                    Spacer(modifier = Modifier.height(10.dp))

                    // An empty trail gets a single message box instead of an empty list.
                    if (uiState.attendanceTrail.isEmpty()) {
                        Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f))
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "No recent local handshake logs found.",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MutedSlate,
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        // Every trail entry is composed eagerly inside the scrolling column,
                        // rather than lazily, so the work grows with the length of the list.
                        uiState.attendanceTrail.forEach { item ->
                            Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 4.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
                                        .border(
                                            1.dp,
                                            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f),
                                            RoundedCornerShape(8.dp)
                                        )
                                        .padding(14.dp)
                            ) {
                                Column {
                                    // Each card shows the date string in bold above the status
                                    // text, both taken directly from the trail item.
                                    Text(
                                        text = item.dateString,
                                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                                        color = JetBlackText
                                    )
                                    Spacer(modifier = Modifier.height(2.dp))
                                    Text(
                                        text = item.statusText,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MutedSlate
                                    )
                                }
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    // Share App & Share PDF section
                    Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                    ) {
                        // Both buttons in this row use `weight(1f)`, so they split the width left
                        // over after the 12dp spacer equally.
                        OutlinedButton(
                            onClick = { shareAppFile(context) },
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = ColorSaffron)
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                Text("Share App File")
                                Spacer(modifier = Modifier.width(8.dp))
                                Icon(
                                    imageVector = Icons.Filled.Share,
                                    contentDescription = "Share",
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                        // `exportLedgerToPdf` writes into the app cache directory and passes the
                        // resulting file to the callback, which shares it. The FileProvider paths
                        // must therefore cover the cache directory.
                        OutlinedButton(
                                onClick = {
                                    viewModel.exportLedgerToPdf(context.cacheDir) { file ->
                                        sharePdfReport(context, file)
                                    }
                                },
                                modifier = Modifier
                                        .weight(1f)
                                        .height(48.dp),
                                enabled = !uiState.isExportingPdf,
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = ColorSapphire)
                        ) {
                            // While exporting, the button's content is a 14dp spinner in place of
                            // its label.
                            if (uiState.isExportingPdf) {
                                CircularProgressIndicator(Modifier.size(14.dp))
                            } else {
                                Text("Export Proof PDF")
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // About this app
                    Box(
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f))
                                    .padding(16.dp)
                    ) {
                        Row(verticalAlignment = Alignment.Top) {
                            Icon(
                                    imageVector = Icons.Filled.Info,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = ColorSapphire
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            // The about text comes from state, and its line height is 1.25 times
                            // the `bodySmall` line height for easier reading.
                            Text(
                                text = uiState.aboutText,
                                style = MaterialTheme.typography.bodySmall,
                                color = JetBlackText,
                                lineHeight = MaterialTheme.typography.bodySmall.lineHeight * 1.25f
                            )
                        }
                    }

                    // This gap sits above the console link and is added even when the link is
                    // hidden.
                    Spacer(modifier = Modifier.height(24.dp))

                    // Security Dashboard Button Link
                    if (userProfile.role == "Founder" ||
                            userProfile.role == "Admin" ||
                            userProfile.role == "Headmaster" ||
                            userProfile.personalityArchetype == "FINISHER") {
                        // The console link shows for the Founder, Admin and Headmaster roles and
                        // for the FINISHER archetype, a wider set than the sandbox row. Tapping it
                        // only sets the local flag, which the back arrow and back handler clear
                        // again.
                        OutlinedButton(
                                onClick = { showSecurityDashboard = true },
                                modifier = Modifier
                                        .fillMaxWidth()
                                        .height(48.dp),
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = ColorSapphire)
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Security,
                                    contentDescription = "Security",
                                    modifier = Modifier.size(16.dp)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text("Security Lockdown Console")
                            }
                        }
                    }
                }
            }
        }
    }
}
