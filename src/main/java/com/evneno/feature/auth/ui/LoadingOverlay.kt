/*
 * Draws a full-screen dimmed layer with the equalizer animation centred over the content while
 * isSyncing is true, and draws nothing otherwise. The clickable modifier has no indication, so
 * taps on the layer are consumed without a ripple.
 */
package com.evneno.feature.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun LoadingOverlay(
    isSyncing: Boolean,
    modifier: Modifier = Modifier
) {
    // When this is false the composable emits nothing, and the content underneath takes touches as
    // usual.
    if (isSyncing) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(DeepVelvetDark.copy(alpha = 0.85f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {} // Swallows touches so the content beneath stays inert
                ),
            contentAlignment = Alignment.Center
        ) {
            EvnenoEqualizer()
        }
    }
}
