package com.ixverix.bingobuddy.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J9: which cells win a game, and how far a card is from it. */
class CardProgressTest {
    // Rows of the 75-ball sample: 3 18 34 49 65 / 7 22 40 52 70 / 11 25 FREE 57 62 / 1 29 42 47 74 / 14 16 38 60 68
    private val card = GamePattern.sampleCard(BallType.B75)
    // Rows of the 90-ball sample (cells): 4 12 35 51 72 (0 1 3 5 7) / 17 23 44 63 85 (10 11 13 15 17) / 8 38 56 77 90
    private val ticket = GamePattern.sampleCard(BallType.B90)

    private fun eval(pattern: GamePattern, vararg called: Int, c: BingoCard = card, custom: CustomPattern? = null, multi: MultiBingo? = null) =
        CardProgress.evaluate(c, pattern, called.toSet(), custom, multi)

    @Test
    fun lineCountsTheFreeCentreAndNamesWhatIsNeeded() {
        val near = eval(GamePattern.STRAIGHT_LINE, 11, 25, 57)
        assertFalse(near.isWin)
        assertEquals(1, near.remaining)
        assertEquals("O-62", near.neededText)
        val won = eval(GamePattern.STRAIGHT_LINE, 11, 25, 57, 62)
        assertEquals((10..14).toSet(), won.winningCells)
        assertTrue(won.winningKeys.single().startsWith("sample:STRAIGHT_LINE:"))
    }

    @Test
    fun twoLinesNeedTwoAndFlashTheirLines() {
        assertFalse(eval(GamePattern.TWO_LINES, 11, 25, 57, 62).isWin)
        val won = eval(GamePattern.TWO_LINES, 11, 25, 57, 62, 3, 7, 1, 14)
        assertEquals((10..14).toSet() + setOf(0, 5, 15, 20), won.winningCells)
        // 66 pairs of lines are too many to flash: the 12 lines stand for them.
        assertEquals(12, CardProgress.flashShapes(card, GamePattern.TWO_LINES).shapes.size)
    }

    @Test
    fun blackoutAndFullHouseNeedEveryNumber() {
        val all = card.numbers.toIntArray()
        assertEquals(1, eval(GamePattern.BLACKOUT, *all.copyOf(all.size - 1)).remaining)
        assertEquals(25, eval(GamePattern.BLACKOUT, *all).winningCells.size)
        assertTrue(eval(GamePattern.FULL_HOUSE, *ticket.numbers.toIntArray(), c = ticket).isWin)
        assertEquals(setOf(0, 1, 3, 5, 7), eval(GamePattern.TOP_LINE, 4, 12, 35, 51, 72, c = ticket).winningCells)
        assertFalse(eval(GamePattern.MIDDLE_LINE, 4, 12, 35, 51, 72, c = ticket).isWin)
    }

    @Test
    fun quotaCountsNumbersButNotTheFreeSpace() {
        assertEquals(1, eval(GamePattern.EARLY_FIVE, 4, 17, 38, 90, c = ticket).remaining)
        assertEquals(setOf("sample:EARLY_FIVE:quota"), eval(GamePattern.EARLY_FIVE, 4, 17, 38, 90, 63, c = ticket).winningKeys)
        assertEquals(1, eval(GamePattern.ANY_EIGHT, 3, 18, 34, 49, 65, 7, 22).remaining)
        val short = BingoCard.empty("s", 1, BallType.B90, 0).withCell(0, 4).withCell(10, 17)
        assertEquals(Int.MAX_VALUE, eval(GamePattern.EARLY_FIVE, 4, 17, c = short).remaining)
    }

    @Test
    fun customPatternFollowsItsPlacement() {
        val pair = CustomPattern("p", "Pair", listOf(setOf(0, 1)), ShapeVariation.SHIFT)
        assertTrue(eval(GamePattern.CUSTOM, 40, 52, custom = pair).isWin)
        assertFalse(eval(GamePattern.CUSTOM, 40, 52, custom = pair.copy(placement = ShapeVariation.FIXED)).isWin)
        // On a ticket the cells are the n-th numbers of a row: the first two of the middle row here.
        val pair90 = pair.copy(type = BallType.B90)
        assertEquals(setOf(10, 11), eval(GamePattern.CUSTOM, 17, 23, c = ticket, custom = pair90).winningCells)
        assertFalse(eval(GamePattern.CUSTOM, 17, 23, c = ticket, custom = pair90.copy(placement = ShapeVariation.FIXED)).isWin)
        // Drawn as the bottom row's 4th and 5th numbers, a sliding pair still fits the top row's first two.
        assertTrue(eval(GamePattern.CUSTOM, 4, 12, c = ticket, custom = pair90.copy(ways = listOf(setOf(13, 14)))).isWin)
        // A deleted custom pattern can never win.
        assertEquals(Int.MAX_VALUE, eval(GamePattern.CUSTOM, 40, 52).remaining)
    }

    @Test
    fun multiBingoNeedsItsCountOfShapes() {
        val multi = MultiBingo(2, setOf(BingoKind.STAMPS, BingoKind.CORNERS))
        assertFalse(eval(GamePattern.MULTI_BINGO, 3, 65, 14, 68, multi = multi).isWin)
        val won = eval(GamePattern.MULTI_BINGO, 3, 65, 14, 68, 18, 7, 22, multi = multi)
        assertEquals(setOf("sample:multi-2:SC:3"), won.winningKeys)
    }
}
