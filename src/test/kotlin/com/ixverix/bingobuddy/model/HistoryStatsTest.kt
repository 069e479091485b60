/*
 * Three records give 3 games, 2 wins and a fastest win of 20 calls; the win rate is 2 of 3 rounded
 * to 67, and an empty history gives 0.
 */
package com.ixverix.bingobuddy.model

import org.junit.Assert.assertEquals
import org.junit.Test

/** J19: the scoreboard's totals. */
class HistoryStatsTest {
    private fun record(win: Boolean, calls: Int) =
        GameRecord("r", GamePattern.STRAIGHT_LINE, 0, 0, List(calls) { it + 1 }, 1, win)

    @Test
    fun statsCountWinsAndTheFastestWin() {
        val stats = HistoryStats.from(listOf(record(true, 30), record(false, 10), record(true, 20)))
        assertEquals(HistoryStats(3, 2, 20), stats)
        assertEquals(67, stats.winRate)
        assertEquals(0, HistoryStats.from(emptyList()).winRate)
    }
}
