/*
 * Wraps content in MaterialTheme with a light color scheme built from the shared auth-module
 * palette; only colors are set, so typography and shapes stay at Material defaults.
 */
package com.evneno.attendanceapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import com.evneno.feature.auth.ui.ColorSaffron
import com.evneno.feature.auth.ui.ColorSapphire
import com.evneno.feature.auth.ui.ColorWhite
import com.evneno.feature.auth.ui.JetBlackText
import com.evneno.feature.auth.ui.MutedSlate
import com.evneno.feature.auth.ui.SoftLogoWhite

/**
 * Material 3 on the Colors.kt palette: saffron actions, sapphire accents, dark text on the soft
 * white background.
 */
@Composable
fun AttendanceAppTheme(content: @Composable () -> Unit) {
    // Slots not named here, such as tertiary, error and surfaceVariant, keep lightColorScheme's
    // defaults.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = ColorSaffron,
            onPrimary = ColorWhite,
            secondary = ColorSapphire,
            onSecondary = ColorWhite,
            background = SoftLogoWhite,
            onBackground = JetBlackText,
            surface = SoftLogoWhite,
            onSurface = JetBlackText,
            onSurfaceVariant = MutedSlate
        ),
        content = content
    )
}
