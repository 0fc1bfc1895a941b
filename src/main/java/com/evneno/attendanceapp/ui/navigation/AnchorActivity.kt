/*
 * Runs the app's single activity: it plays a looping background track and hosts the Compose
 * navigation graph. onCreate starts the audio, then builds view models shared by every
 * destination. Navigation goes from splash to login or dashboard, and signing out of the dashboard
 * leads back to login. The sign-out path fades the music out, logs out, resets attendance state,
 * restarts the audio and returns to login. bgMediaPlayer is shared by the audio setup, the
 * sign-out coroutine and onDestroy. A loading overlay drawn after the NavHost covers every screen
 * while uiState.isSyncing is true.
 */
package com.evneno.attendanceapp.ui.navigation

import android.media.MediaPlayer
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.evneno.attendanceapp.R
import com.evneno.attendanceapp.ui.AttendanceDashboard
import com.evneno.attendanceapp.ui.AttendanceViewModel
import com.evneno.attendanceapp.ui.AttendanceViewModelFactory
import com.evneno.attendanceapp.ui.theme.AttendanceAppTheme
import com.evneno.feature.auth.ui.AuthViewModel
import com.evneno.feature.auth.ui.ColorSaffron
import com.evneno.feature.auth.ui.EvnenoAudio
import com.evneno.feature.auth.ui.LoadingOverlay
import com.evneno.feature.auth.ui.LoginScreen
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AnchorActivity : ComponentActivity() {

    /**
     * The one player for the background loop. It is replaced on each restart and set to null in
     * onDestroy, so every use goes through a safe call.
     */
    private var bgMediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash screen library requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // START CONTINUOUS, SEAMLESS LOOPING MUSIC FOR APP LIFECYCLE
        initAndStartAudioLoop()

        setContent {
            AttendanceAppTheme {
                val context = applicationContext

                // Both view models are requested here, outside the NavHost, so they are scoped to
                // the activity and the same instances serve splash, login and dashboard.
                val attendanceViewModelFactory = AttendanceViewModelFactory(context)
                val attendanceViewModel: AttendanceViewModel = viewModel(factory = attendanceViewModelFactory)
                val authViewModel: AuthViewModel = viewModel()
                val uiState = attendanceViewModel.uiState

                Box(
                    modifier = Modifier.fillMaxSize().background(ColorSaffron),
                    contentAlignment = Alignment.TopStart
                ) {
                    val navController = rememberNavController()

                    NavHost(
                        navController = navController,
                        startDestination = "splash"
                    ) {
                        // Once sync finishes, the splash sends a logged-out user to login and
                        // anyone else to the dashboard. Popping splash inclusively means Back
                        // never returns to it.
                        composable("splash") {
                            SplashScreen(
                                viewModel = attendanceViewModel,
                                onSyncComplete = {
                                    if (!authViewModel.isUserLoggedIn()) {
                                        navController.navigate("login") {
                                            popUpTo("splash") { inclusive = true }
                                        }
                                    } else {
                                        navController.navigate("dashboard") {
                                            popUpTo("splash") { inclusive = true }
                                        }
                                    }
                                }
                            )
                        }

                        composable("login") {
                            // A successful login fetches permissions before opening the dashboard,
                            // then removes login from the back stack.
                            LoginScreen(
                                authViewModel = authViewModel,
                                onLoginSuccess = {
                                    attendanceViewModel.fetchUserPermissions()
                                    navController.navigate("dashboard") {
                                        popUpTo("login") { inclusive = true }
                                    }
                                }
                            )
                        }

                        // COMPACT DASHBOARD HUB SCREEN
                        composable("dashboard") {
                            AttendanceDashboard(
                                viewModel = attendanceViewModel,
                                navController = navController,
                                onSignOutTriggered = {
                                    EvnenoAudio.get(context).play("exit")
                                    attendanceViewModel.setSyncingState(true)

                                    lifecycleScope.launch {
                                        // 7 SEC AUDIO FADEOUT IN 1/2 SEC STEPS
                                        val fadeTotalMs = 7000L
                                        // With 7000 ms over 14 steps, each step waits 500 ms. The
                                        // loop runs i from 0 to 14 inclusive, so it sets the
                                        // volume 15 times, from 1.0 through 0.5 at i = 7 down to
                                        // 0.0. The delays total 7500 ms because one also follows
                                        // the final silent step.
                                        val fadeSteps = 14
                                        val stepDelay = fadeTotalMs / fadeSteps

                                        for (i in 0..fadeSteps) {
                                            val volumeLevel = 1.0f - (i.toFloat() / fadeSteps)
                                            bgMediaPlayer?.setVolume(volumeLevel, volumeLevel)
                                            delay(stepDelay)
                                        }

                                        try {
                                            // Stop is attempted only while playing, and any
                                            // exception is just logged, so logout still runs after
                                            // a failed stop.
                                            if (bgMediaPlayer?.isPlaying == true) {
                                                bgMediaPlayer?.stop()
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        // LOG OUT, THEN RETURN TO THE LOGIN SCREEN
                                        authViewModel.executeLogout {
                                            // The next user starts from a fresh state.
                                            attendanceViewModel.resetStateOnLogOut()
                                            // The overlay is lifted only after state is reset, so
                                            // the next user never sees the previous user's data
                                            // flash before login.
                                            attendanceViewModel.setSyncingState(false)

                                            // RESTART LOOPING MUSIC FOR APP LIFECYCLE
                                            initAndStartAudioLoop()

                                            navController.navigate("login") {
                                                // popUpTo(0) inclusive clears the whole back stack,
                                                // so Back from login cannot reach the signed-out
                                                // dashboard.
                                                popUpTo(0) { inclusive = true }
                                            }
                                        }
                                    }.invokeOnCompletion { cause ->
                                        // A recreated activity (e.g. rotation) cancels the fade before
                                        // the sign-out; the overlay is lifted so the user can retry.
                                        if (cause != null) attendanceViewModel.setSyncingState(false)
                                    }
                                }
                            )
                        }
                    }

                    // LOADING OVERLAY ON TOP OF EVERYTHING WHILE SYNCING
                    if (uiState.isSyncing) {
                        // Drawn after the NavHost inside the same Box, so it sits above whichever
                        // screen is showing.
                        LoadingOverlay(isSyncing = true)
                    }
                }
            }
        }
    }

    /**
     * Any existing player is released before a new one is created. This matters because sign-out
     * calls this again while the old, stopped player still exists. isLooping repeats the track,
     * and the completion listener restarts playback if it does finish. Failures are logged and
     * leave the app running without music.
     */
    private fun initAndStartAudioLoop() {
        try {
            bgMediaPlayer?.release()
            bgMediaPlayer = MediaPlayer.create(this, R.raw.gurujingle).apply {
                isLooping = true
                setVolume(1.0f, 1.0f)

                // Restart playback whenever it completes
                setOnCompletionListener { mp ->
                    try { mp.start() } catch (e: Exception) { e.printStackTrace() }
                }

                start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The player is stopped if playing, released, and then set to null. After that, any later safe
     * call on bgMediaPlayer does nothing instead of touching a released player.
     */
    override fun onDestroy() {
        super.onDestroy()
        bgMediaPlayer?.apply {
            if (isPlaying) stop()
            release()
        }
        bgMediaPlayer = null
    }
}
