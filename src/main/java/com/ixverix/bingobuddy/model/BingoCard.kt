package com.ixverix.bingobuddy.model

import kotlinx.serialization.Serializable

/**
 * A bingo card as stored in the app. The number grid is the whole card.
 */
@Serializable
data class BingoCard(
    val id: String,
    /** Human-friendly number shown in the header (Card #1, #2, …). */
    val label: Int,
    val type: BallType,
    /** Size = type.cellCount. 0 means a blank cell. */
    val cells: List<Int>,
    val createdAt: Long,
    /** The second number of a double cell; null for single cards. */
    val cellsB: List<Int>? = null,
    /** Printed id from the card's free-space cell ("Free Space - ID 123"). */
    val freeSpaceId: String? = null,
    /** Printed id from a corner of the card. */
    val cornerId: String? = null,
    /** Game within a pack for cards that belong to one. */
    val packGame: Int? = null,
    /** Pack and game carried from an earlier format; null for single cards. */
    val oldPack: String? = null,
    val oldGame: Int? = null,
) {
    /** Display title. */
    val title: String get() = "Card #$label"

    /** True when the card belongs to no pack. */
    val isSingle: Boolean get() = packGame == null && oldPack == null

    /** Non-blank printed ids (free-space, then corner), without duplicates. */
    val printedIds: List<String> get() = listOfNotNull(
        freeSpaceId?.takeIf { it.isNotBlank() },
        cornerId?.takeIf { it.isNotBlank() },
    ).distinct()

    /** True when [other] has the same grid (see [isSameGrid]). */
    fun isSameCardAs(other: BingoCard): Boolean =
        isSameGrid(type, cells, other.type, other.cells)

    /** Positive numbers from both grids, without duplicates. */
    val numbers: List<Int>
        get() = (cells + cellsB.orEmpty()).filter { it > 0 }.distinct()

    /**
     * This is true only when a second grid exists and at least one of its numbers is positive.
     */
    val hasDouble: Boolean get() = cellsB?.any { it > 0 } == true

    // ---- B-75 grid convenience ----
    // The 5x5 uses all 25 slots; the centre ([FREE_INDEX]) is the FREE
    // space. Other card types have no FREE space.

    fun isFree(index: Int): Boolean = type == BallType.B75 && index == FREE_INDEX

    /**
     * The FREE centre never counts, because isBlank excludes it; other card types always report 0.
     */
    val missingCount: Int
        get() = if (type == BallType.B75) cells.indices.count { isBlank(it) } else 0

    fun withCell(index: Int, value: Int): BingoCard {
        // The value is not checked against the column range; an index outside cells throws.
        val updated = cells.toMutableList().also { it[index] = value }
        return copy(cells = updated)
    }

    /**
     * The second number of a double cell at [index]; 0 when the cell is
     * single or there is no double grid.
     */
    fun secondAt(index: Int): Int = cellsB?.getOrElse(index) { 0 } ?: 0

    /** Empty cell at [index] — single blank, or a double with neither number. */
    fun isBlank(index: Int): Boolean = !isFree(index) &&
        (cells.getOrElse(index) { 0 } <= 0 && secondAt(index) <= 0)

    /** Fill a double cell's second number. */
    fun withCellB(index: Int, value: Int): BingoCard {
        // With no second grid yet, a zero-filled one the size of cells is created first, so any
        // index valid for cells can be written.
        val updated = (cellsB?.toMutableList() ?: MutableList(cells.size) { 0 })
            .also { it[index] = value }
        return copy(cellsB = updated)
    }

    /** Indices whose number (or second number) has been called, plus the FREE space. */
    fun markedIndices(called: Set<Int>): Set<Int> =
        cells.indices.filter { i ->
            val single = isFree(i) ||
                (cells[i] > 0 && cells[i] in called)
            // The second number is checked on its own, so a double cell is marked when either of
            // its numbers has been called.
            val double = secondAt(i) > 0 && secondAt(i) in called
            single || double
        }.toSet()

    companion object {
        /** Centre cell of the 5x5; FREE for B-75 cards. */
        const val FREE_INDEX = 12

        /**
         * Column letter for a 75-ball number (B 1-15, I 16-30, N 31-45,
         * G 46-60, O 61-75), or null out of range.
         */
        fun letterFor(number: Int): Char? =
            if (number !in 1..75) null else "BINGO"[(number - 1) / 15]

        /** Column letter B-I-N-G-O (0..4). */
        fun columnLetter(col: Int): Char = "BINGO"[col]

        /** The 15 numbers of a 75-ball column (0 = B … 4 = O). */
        fun columnRange(col: Int): IntRange = col * 15 + 1..col * 15 + 15

        /** Number range of a 90-ball column (0 = 1–9, 1–7 = tens, 8 = 80–90). */
        fun columnRange90(col: Int): IntRange = when (col) {
            // Column 0 holds only nine numbers (no 0), and column 8 holds eleven so that 90 has a
            // column.
            0 -> 1..9
            8 -> 80..90
            else -> col * 10..col * 10 + 9
        }

        /**
         * How a call is spoken: 90-ball bare numbers ("8"); 75-ball carry
         * their letter ("N-37").
         */
        fun callLabel(number: Int, type: BallType): String =
            if (type == BallType.B75) "${letterFor(number) ?: ""}-$number" else "$number"

        fun empty(
            id: String,
            label: Int,
            type: BallType,
            createdAt: Long,
        ): BingoCard {
            // All cells start at 0 (blank), and cellsB stays null until a second number is filled.
            val blank = List(type.cellCount) { 0 }
            return BingoCard(id = id, label = label, type = type, cells = blank, createdAt = createdAt)
        }

        /** Minimum number of cells both grids read before they are compared. */
        const val MIN_COMPARABLE = 5

        /**
         * How much of the shared cells two grids agree on, as (matched,
         * comparable): [comparable] counts cells both grids read, [matched]
         * the numbers that are identical there. Grids of different sizes
         * share nothing and return (0,0).
         */
        fun gridAgreement(a: List<Int>, b: List<Int>): Pair<Int, Int> {
            // Different sizes give (0,0), which is below MIN_COMPARABLE, so such grids are never
            // the same and never contradict.
            if (a.size != b.size) return 0 to 0
            val comparable = a.indices.count { a[it] > 0 && b[it] > 0 }
            // Equality here also implies b[it] > 0, so matched can never exceed comparable.
            val matched = a.indices.count { a[it] > 0 && a[it] == b[it] }
            return matched to comparable
        }

        /** True when two scanned/managed cards are very likely the same grid. */
        fun isSameGrid(typeA: BallType, a: List<Int>, typeB: BallType, b: List<Int>): Boolean {
            if (typeA != typeB) return false
            val (matched, comparable) = gridAgreement(a, b)
            // Fewer than five cells read by both grids is never a match, however well they agree.
            if (comparable < MIN_COMPARABLE) return false
            // Demand >= 80% agreement across the cells that were read.
            return matched * 10 >= comparable * 8
        }

        /**
         * True when two grids visibly contradict each other — they both read
         * enough cells and that overlap mostly disagrees.
         */
        fun gridsContradict(a: List<Int>, b: List<Int>): Boolean {
            // Worked example with 10 comparable cells: 8 or more matched means same grid, 4 or
            // fewer means contradiction, and 5 to 7 means neither.
            val (matched, comparable) = gridAgreement(a, b)
            // Contradiction = both grids are well read, but their overlap mostly
            // disagrees (under half). Deliberately looser than isSameGrid.
            return comparable >= MIN_COMPARABLE && matched * 10 < comparable * 5
        }
    }
}
