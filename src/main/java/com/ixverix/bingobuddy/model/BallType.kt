/*
 * Defines two bingo variants by highest ball, card grid and label; cellCount gives 25 or 27 cells.
 */
package com.ixverix.bingobuddy.model

import kotlinx.serialization.Serializable

@Serializable
enum class BallType(val maxNumber: Int, val rows: Int, val cols: Int, val label: String) {
    B75(75, 5, 5, "75-Ball"),
    B90(90, 3, 9, "90-Ball");

    val cellCount: Int get() = rows * cols
}
