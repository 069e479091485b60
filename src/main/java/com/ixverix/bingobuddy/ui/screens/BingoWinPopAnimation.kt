package com.ixverix.bingobuddy.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/**
 * Springs the win screen's pop animation up to full scale.
 */
internal suspend fun animateBingoPop(pop: Animatable<Float, AnimationVector1D>) {
    // A damping ratio of 0.35 is below 1, so the scale overshoots 1 and bounces before settling.
    pop.animateTo(1f, spring(dampingRatio = 0.35f, stiffness = 260f))
}
