/*
 * Describes a chip by an optional key, a label, a count and an optional leading icon.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class ChipSpec(
    val key: String?,
    val label: String,
    val count: Int,
    /** Optional leading glyph. */
    val icon: ImageVector? = null,
)
