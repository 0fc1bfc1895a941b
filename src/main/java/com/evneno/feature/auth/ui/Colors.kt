/*
 * Fixed ARGB colour constants for the auth UI package; the leading FF byte in each value makes the
 * colour fully opaque.
 */
package com.evneno.feature.auth.ui

import androidx.compose.ui.graphics.Color

val ColorSaffron = Color(0xFFFF9933)
val ColorWhite = Color(0xFFFFFFFF)
val ColorSapphire = Color(0xFF0F52BA)
val SoftLogoWhite = Color(0xFFF4F3EF)
val JetBlackText = Color(0xFF1C1B1F)
val MutedSlate = Color(0xFF5A5A5D)
val DeepVelvetDark = Color(0xFF1A1226)
