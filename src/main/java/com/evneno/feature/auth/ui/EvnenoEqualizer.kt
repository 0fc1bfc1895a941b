/*
 * Draws an animated five-bar equalizer in a 56 dp row and plays the "equalizer" clip once on
 * entry. One infinite transition drives five float animations, one per bar. Each animation swings
 * its bar's height fraction between 0.2 and 1 and back. The bars start 120 ms apart, so the peak
 * travels from left to right. The row's "Syncing" content description gives the whole row a single
 * accessible label.
 */
package com.evneno.feature.auth.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Five bars rising and falling one after another, saffron and white in turn.
 */
@Composable
fun EvnenoEqualizer() {
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        EvnenoAudio.get(context).play("equalizer")
    }

    // A single shared transition keeps all five animations on one clock, so their offsets stay
    // fixed relative to each other.
    val transition = rememberInfiniteTransition(label = "equalizer")
    Row(
        modifier = Modifier
            .height(56.dp)
            .semantics { contentDescription = "Syncing" },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        for (bar in 0 until 5) {
            // animateFloat is composable and is called inside a loop; the fixed count of 5 keeps
            // the call order stable across recompositions.
            val level by transition.animateFloat(
                initialValue = 0.2f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 500),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(bar * 120)
                ),
                label = "bar$bar"
            )
            Box(
                modifier = Modifier
                    .width(8.dp)
                    .fillMaxHeight(level)
                    .clip(RoundedCornerShape(4.dp))
                    .background(if (bar % 2 == 0) ColorSaffron else ColorWhite)
            )
        }
    }
}
