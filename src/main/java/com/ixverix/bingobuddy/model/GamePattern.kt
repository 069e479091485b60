package com.ixverix.bingobuddy.model

import kotlinx.serialization.Serializable

/** The bingos a line game is built from: rows, columns and diagonals. */
private val LINE_KINDS = setOf(BingoKind.HORIZONTAL, BingoKind.VERTICAL, BingoKind.DIAGONAL)

/**
 * The built-in game catalogue. A game wins when any one of its [targets] is fully marked; a
 * quota game ([isQuota]) wins on [quota] marked numbers anywhere. 75-ball shapes are 5x5 cell
 * indexes; a 90-ball shape is drawn as 3x5 on-ticket indexes (row * 5 + the n-th number of that
 * row, see [nth]), the same as a 90-ball [CustomPattern]. [CUSTOM] and [MULTI_BINGO] stand for a
 * player's pattern and a Bingo Builder game: they have no targets of their own.
 */
@Serializable
enum class GamePattern(
    val title: String,
    val shortTitle: String,
    val rule: String,
    val category: PatternCategory,
    val type: BallType = BallType.B75,
    /** The drawn shape; for a quota game only its preview. */
    private val shape: PatternShape? = null,
    /** A line game: this many lines, each a row, column or diagonal. */
    private val lines: MultiBingo? = null,
    /** Marked numbers that win a quota game; 0 for every other game. */
    val quota: Int = 0,
) {
    STRAIGHT_LINE("Straight Line", "Line", "Any row, column or diagonal", PatternCategory.CLASSIC,
        lines = MultiBingo(1, LINE_KINDS)),
    TWO_LINES("Two Lines", "Two Lines", "Any two rows, columns or diagonals", PatternCategory.CLASSIC,
        lines = MultiBingo(2, LINE_KINDS)),
    FOUR_CORNERS("Four Corners", "Corners", "The four corner squares", PatternCategory.CLASSIC,
        shape = fixed("X...X", ".....", ".....", ".....", "X...X")),
    BLACKOUT("Blackout", "Blackout", "Every square on the card", PatternCategory.CLASSIC,
        shape = fixed("XXXXX", "XXXXX", "XXXXX", "XXXXX", "XXXXX")),

    ANY_ROW("Any Row", "Row", "Any one row across", PatternCategory.LINES, shape = anywhere("XXXXX")),
    ANY_COLUMN("Any Column", "Column", "Any one column down", PatternCategory.LINES,
        shape = anywhere("X", "X", "X", "X", "X")),
    DIAGONAL("Diagonal", "Diagonal", "Either diagonal, corner to corner", PatternCategory.LINES,
        shape = anyWay("X....", ".X...", "..X..", "...X.", "....X")),

    POSTAGE_STAMP("Postage Stamp", "Stamp", "A 2×2 block in any corner", PatternCategory.SHAPES,
        shape = anyWay("XX...", "XX...", ".....", ".....", ".....")),
    PICTURE_FRAME("Picture Frame", "Frame", "Every square around the edge", PatternCategory.SHAPES,
        shape = fixed("XXXXX", "X...X", "X...X", "X...X", "XXXXX")),
    DIAMOND("Diamond", "Diamond", "A diamond around the free space", PatternCategory.SHAPES,
        shape = fixed("..X..", ".X.X.", "X...X", ".X.X.", "..X..")),

    LETTER_X("Letter X", "X", "Both diagonals", PatternCategory.LETTERS,
        shape = fixed("X...X", ".X.X.", "..X..", ".X.X.", "X...X")),
    LETTER_T("Letter T", "T", "The top row and the N column", PatternCategory.LETTERS,
        shape = fixed("XXXXX", "..X..", "..X..", "..X..", "..X..")),
    LETTER_L("Letter L", "L", "The B column and the bottom row", PatternCategory.LETTERS,
        shape = fixed("X....", "X....", "X....", "X....", "XXXXX")),

    NUMBER_1("Number 1", "1", "A number one drawn down the middle", PatternCategory.NUMBERS,
        shape = fixed("..X..", ".XX..", "..X..", "..X..", ".XXX.")),
    NUMBER_7("Number 7", "7", "The top row and a slope down to the bottom left", PatternCategory.NUMBERS,
        shape = fixed("XXXXX", "...X.", "..X..", ".X...", "X....")),

    BLOCK_OF_FOUR("Block of Four", "Block", "Any 2×2 block of squares", PatternCategory.SPECIALS,
        shape = anywhere("XX", "XX")),
    CRAZY_L("Crazy L", "Crazy L", "A small L anywhere, turned any direction", PatternCategory.SPECIALS,
        shape = anywhereAnyWay("X..", "X..", "XXX")),
    ANY_EIGHT("Any Eight", "Any 8", "Any 8 numbers — the free space doesn't count", PatternCategory.SPECIALS,
        shape = fixed("X..X.", "..X.X", "X....", ".X..X", "...X."), quota = 8),

    EARLY_FIVE("Early Five", "Early 5", "The first 5 numbers called on the ticket", PatternCategory.TAMBOLA,
        BallType.B90, shape = fixed("X..X.", ".X..X", "..X.."), quota = 5),
    TOP_LINE("Top Line", "Top Line", "All 5 numbers of the top row", PatternCategory.TAMBOLA,
        BallType.B90, shape = fixed("XXXXX")),
    MIDDLE_LINE("Middle Line", "Middle Line", "All 5 numbers of the middle row", PatternCategory.TAMBOLA,
        BallType.B90, shape = fixed(".....", "XXXXX")),
    BOTTOM_LINE("Bottom Line", "Bottom Line", "All 5 numbers of the bottom row", PatternCategory.TAMBOLA,
        BallType.B90, shape = fixed(".....", ".....", "XXXXX")),
    CORNERS_90("Four Corners", "Corners", "First and last numbers of the top and bottom rows",
        PatternCategory.TAMBOLA, BallType.B90, shape = fixed("X...X", ".....", "X...X")),
    FULL_HOUSE("Full House", "Full House", "All 15 numbers on the ticket", PatternCategory.TAMBOLA,
        BallType.B90, shape = fixed("XXXXX", "XXXXX", "XXXXX")),

    CUSTOM("My Pattern", "My Pattern", "A pattern you drew", PatternCategory.SPECIALS),
    MULTI_BINGO("Bingo Builder", "Bingo Builder", "Several bingos at once", PatternCategory.SPECIALS);

    /** Stands for a game defined elsewhere ([CUSTOM], [MULTI_BINGO]); never offered or resolved. */
    val isPlaceholder: Boolean get() = this == CUSTOM || this == MULTI_BINGO

    val isQuota: Boolean get() = quota > 0

    /** Wins are combinations of lines, so [buildingBlocks] can stand for its many targets. */
    val isLineCombination: Boolean get() = lines != null

    /** Cells lit in the thumbnail, as row * cols + col of [sampleCard]. */
    val previewCells: Set<Int>
        get() = lines?.previewCells ?: shapeOn(sampleCard(type)).firstOrNull().orEmpty()

    /** Every cell set that wins on [card], any one of them fully marked being a win. Empty for quota games
     *  and placeholders. */
    fun targets(card: BingoCard): List<Set<Int>> = when {
        isQuota -> emptyList()
        lines != null -> lines.targets()
        else -> shapeOn(card)
    }

    private fun shapeOn(card: BingoCard): List<Set<Int>> {
        val variants = shape?.variants.orEmpty()
        if (type != BallType.B90) return variants
        // A way with a cell off the ticket (a short row) is dropped.
        return variants.mapNotNull { way ->
            way.map { nth(card, it / CustomPattern.B90_COLS, it % CustomPattern.B90_COLS) }
                .takeIf { null !in it }?.filterNotNull()?.toSet()
        }
    }

    companion object {
        /** The games offered for [type], in catalogue order. */
        fun forType(type: BallType): List<GamePattern> = entries.filter { it.type == type && !it.isPlaceholder }

        /** The single lines a win is built from: rows, columns and diagonals; a ticket's rows. */
        fun buildingBlocks(card: BingoCard): List<Set<Int>> =
            if (card.type == BallType.B90) listOf(TOP_LINE, MIDDLE_LINE, BOTTOM_LINE).flatMap { it.targets(card) }
            else MultiBingo(1, LINE_KINDS).pool

        /** Cell index of the [n]-th (0-based) number in [row] of [card], or null when it is off the card. */
        fun nth(card: BingoCard, row: Int, n: Int): Int? {
            if (row !in 0 until card.type.rows || n < 0) return null
            return (0 until card.type.cols).map { row * card.type.cols + it }
                .filterNot { card.isBlank(it) }.getOrNull(n)
        }

        /** A filled-in card of [type] for previews: a 75-ball card with its free centre, a 90-ball
         *  ticket with 5 numbers a row. */
        fun sampleCard(type: BallType): BingoCard = BingoCard(
            id = "sample", label = 0, type = type, createdAt = 0L,
            cells = if (type == BallType.B90) listOf(
                4, 12, 0, 35, 0, 51, 0, 72, 0,
                0, 17, 23, 0, 44, 0, 63, 0, 85,
                8, 0, 0, 38, 0, 56, 0, 77, 90,
            ) else listOf(
                3, 18, 34, 49, 65,
                7, 22, 40, 52, 70,
                11, 25, 0, 57, 62,
                1, 29, 42, 47, 74,
                14, 16, 38, 60, 68,
            ),
        )
    }
}
