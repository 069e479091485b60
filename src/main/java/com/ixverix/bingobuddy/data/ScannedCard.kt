package com.ixverix.bingobuddy.data

/** Результат скана карточки */
data class ScannedCard(
    val cells: List<Int>,
    val freeSpaceId: String?,
    val cornerId: String?,
    /// Двусторонняя карта: cells = сторона А, cellsB = сторона Б.
    val cellsB: List<Int>? = null
)
