package com.ixverix.bingobuddy.model

import kotlinx.serialization.Serializable

/**
 * How a shape may vary: whether it [rotates] and whether it [shifts].
 */
@Serializable
enum class ShapeVariation(val rotates: Boolean, val shifts: Boolean) {
    /**
     * The four entries cover every combination of the two flags.
     */
    FIXED(rotates = false, shifts = false),
    ROTATE(rotates = true, shifts = false),
    SHIFT(rotates = false, shifts = true),
    ROTATE_SHIFT(rotates = true, shifts = true),
}
