package com.ixverix.bingobuddy.data

/** The result of a card scan. */
data class ScannedCard(
    val cells: List<Int>,
    val freeSpaceId: String?,
    val cornerId: String?,
    /// Two-sided card: cells = side A, cellsB = side B.
    val cellsB: List<Int>? = null
)
