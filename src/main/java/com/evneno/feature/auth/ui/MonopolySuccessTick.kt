/*
 * Shows a 56 dp circular badge with a white check icon that springs from zero to full size, and
 * plays the "tick" clip on first composition. The Animatable is remembered, so recompositions keep
 * its current scale instead of restarting the animation.
 */
package com.evneno.feature.auth.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * A green disc with a white tick that springs into view.
 */
@Composable
fun MonopolySuccessTick() {
    val context = LocalContext.current
    // Starting at 0 keeps the badge invisible until the spring runs. Medium bouncy damping briefly
    // overshoots past 1 before settling.
    val scale = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        EvnenoAudio.get(context).play("tick")
        scale.animateTo(1f, spring(dampingRatio = Spring.DampingRatioMediumBouncy))
    }

    Box(
        modifier = Modifier
            .size(56.dp)
            .scale(scale.value)
            .clip(CircleShape)
            .background(Color(0xFF1B5E20)),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = "Success",
            tint = ColorWhite,
            modifier = Modifier.size(32.dp)
        )
    }
}
