package com.ixverix.bingobuddy.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomPattern(
    val id: String,
    val name: String,
    /**
     * One cell set per winning way (OR of several = a multi-way win). Square cells
     * are 5x5 indexes (0..24); B90 cells are 3x5 indexes in the on-ticket bingo
     * columns (0..14).
     */
    val ways: List<Set<Int>>,
    val placement: ShapeVariation = ShapeVariation.FIXED,
    val createdAt: Long = 0L,
    val type: BallType = BallType.B75
) {

    /** Everything this shape matches for one player's card. */
    fun targets(card: BingoCard): List<Set<Int>> {
        // The linked set drops duplicate target sets produced by different ways and keeps their
        // first-seen order.
        val out = LinkedHashSet<Set<Int>>()
        // Empty ways are skipped here because the B75 branch takes min() and max() of their rows
        // and columns, which throw on an empty set.
        for (way in ways.filter { it.isNotEmpty() }) out.addAll(targetsOn(way, card))
        return out.toList()
    }

    /** Cells to draw as a thumbnail (B90: the numbers they land on in a sample ticket). */
    val thumbnailCells: Set<Int>
        get() {
            val way = ways.firstOrNull() ?: return emptySet()
            return if (type == BallType.B90) onSampleTicket(way) else way
        }

    /** One-line summary of the pattern. */
    val rule: String
        get() {
            val unit = if (type == BallType.B90) "numbers" else "squares"
            // With several ways, the count of ways replaces the cell count.
            val size = if (ways.size > 1) "${ways.size} ways to win"
            else "${ways.firstOrNull()?.size ?: 0} $unit"
            return "Your pattern · $size, $placementText"
        }

    /** Plain words for the placement flag. */
    val placementText: String
        get() = when {
            type == BallType.B90 && placement.shifts -> "slides along the ticket"
            type == BallType.B90 -> "exactly as drawn"
            else -> placementPhrase(placement)
        }

    private fun targetsOn(way: Set<Int>, card: BingoCard): List<Set<Int>> = when (type) {
        BallType.B75 -> {
            val rows = way.map { it / SIZE }
            val cols = way.map { it % SIZE }
            // When shifting, the shape is cropped to its bounding box. For example, way {6, 7}
            // gives rows 1..1 and columns 1..2, so the base is "XX". Otherwise the full 5x5 grid
            // keeps the cells in place.
            val rowRange = if (placement.shifts) rows.min()..rows.max() else 0 until SIZE
            val colRange = if (placement.shifts) cols.min()..cols.max() else 0 until SIZE
            val base = rowRange.map { r ->
                colRange.joinToString("") { c -> if (r * SIZE + c in way) "X" else "." }
            }
            PatternShape(placement, base).variants
        }
        BallType.B90 -> {
            // Slide the whole way around the ticket, from its top-left corner (a sliding way is
            // first moved up and left as far as it goes); offsets that push any cell off the
            // ticket are skipped.
            val r0 = if (placement.shifts) way.minOf { it / B90_COLS } else 0
            val c0 = if (placement.shifts) way.minOf { it % B90_COLS } else 0
            val anchors = if (placement.shifts)
                (0 until B90_ROWS).flatMap { dr -> (0 until B90_COLS).map { dc -> dr to dc } }
            else listOf(0 to 0)
            buildList {
                for ((dr, dc) in anchors) {
                    // Index 7 maps to row 1, column 2, before the shift and the offset.
                    val nums = way.map { GamePattern.nth(card, it / B90_COLS - r0 + dr, it % B90_COLS - c0 + dc) }
                    // A null means the cell is off the ticket, so this whole offset is rejected.
                    if (nums.any { it == null }) continue
                    add(nums.filterNotNull().toSet())
                }
            }
        }
    }

    private fun onSampleTicket(way: Set<Int>): Set<Int> {
        val sample = GamePattern.sampleCard(BallType.B90)
        return way.mapNotNull { GamePattern.nth(sample, it / B90_COLS, it % B90_COLS) }.toSet()
    }

    companion object {
        const val SIZE = 5
        const val B90_ROWS = 3
        const val B90_COLS = 5
        const val B90_CELLS = B90_ROWS * B90_COLS
        const val MAX_WAYS = 4

        fun placementPhrase(p: ShapeVariation): String = when (p) {
            ShapeVariation.FIXED        -> "exactly as drawn"
            ShapeVariation.ROTATE       -> "turned any direction"
            ShapeVariation.SHIFT        -> "anywhere on the card"
            ShapeVariation.ROTATE_SHIFT -> "anywhere, any direction"
        }
    }
}
