package com.ixverix.bingobuddy.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Equality and copy cover all eight fields.
 */
internal data class Piece(
    val x: Float,
    val offset: Float,
    val speed: Float,
    val drift: Float,
    val size: Float,
    val spin: Float,
    val color: Color,
    val isCircle: Boolean,
)
