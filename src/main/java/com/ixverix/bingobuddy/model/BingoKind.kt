/*
 * Lists winning patterns as sets of cell indices, each index being row times five plus column;
 * samples reorders rows and columns by one fixed index list.
 */
package com.ixverix.bingobuddy.model

// Index layout for 5x5 (75-ball).
enum class BingoKind(val letter: Char, val label: String, val phrase: String) {
    HORIZONTAL('H', "Horizontal", "rows"),
    VERTICAL('V', "Vertical", "columns"),
    DIAGONAL('D', "Diagonal", "diagonals"),
    STAMPS('S', "Postage Stamps", "postage stamps"),
    CORNERS('C', "Four Corners", "four corners");

    val sets: List<Set<Int>>
        get() = when (this) {
            HORIZONTAL -> (0..4).map { r -> (0..4).map { c -> r * 5 + c }.toSet() }
            VERTICAL -> (0..4).map { c -> (0..4).map { r -> r * 5 + c }.toSet() }
            // Both diagonals step from corner to corner and share the centre cell 12.
            DIAGONAL -> listOf(
                setOf(0, 6, 12, 18, 24),
                setOf(4, 8, 12, 16, 20)
            )
            CORNERS -> listOf(setOf(0, 4, 20, 24))
            // Each stamp is a 2x2 corner block; for example, 0, 1, 5 and 6 cover rows 0-1 and
            // columns 0-1.
            STAMPS -> listOf(
                setOf(0, 1, 5, 6),
                setOf(3, 4, 8, 9),
                setOf(15, 16, 20, 21),
                setOf(18, 19, 23, 24)
            )
        }

    /** Sample shapes; rows and columns come in a fixed shuffled order. */
    internal val samples: List<Set<Int>>
        get() = when (this) {
            HORIZONTAL -> listOf(1, 3, 0, 4, 2).map { sets[it] }
            VERTICAL -> listOf(1, 3, 0, 4, 2).map { sets[it] }
            else -> sets
        }
}
