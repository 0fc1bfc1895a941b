/*
 * Shows a saffron loading screen with a spinner, plays the "boot" clip on entry, and hands control
 * to onSyncComplete once the view model reports dataInitialized. The flag is read from
 * viewModel.uiState during composition, so its change to true recomposes this screen and restarts
 * the keyed effect that does the hand-off.
 */
package com.evneno.attendanceapp.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evneno.attendanceapp.ui.AttendanceViewModel
import com.evneno.feature.auth.ui.ColorSaffron
import com.evneno.feature.auth.ui.ColorWhite
import com.evneno.feature.auth.ui.EvnenoAudio

@Composable
fun SplashScreen(
    viewModel: AttendanceViewModel,
    onSyncComplete: () -> Unit
) {
    val context = LocalContext.current
    val dataInitialized = viewModel.uiState.dataInitialized

    // Keyed on Unit, this runs once each time the splash enters composition, so recompositions
    // while waiting do not replay the clip.
    LaunchedEffect(Unit) {
        EvnenoAudio.get(context).play("boot")
    }
    // The profile load, or the view model's 4 s watchdog, sets dataInitialized.
    LaunchedEffect(dataInitialized) {
        // The effect restarts on every change of the flag; the check skips the first run while it
        // is false, and fires at once if the flag is already true when the splash first appears.
        if (dataInitialized) onSyncComplete()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorSaffron),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Pathshala Attendance",
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
            color = ColorWhite
        )
        Text(
            text = "Syncing your secure ledger...",
            style = MaterialTheme.typography.bodyMedium,
            color = ColorWhite,
            modifier = Modifier.padding(top = 8.dp, bottom = 24.dp)
        )
        CircularProgressIndicator(color = ColorWhite)
    }
}
