/*
 * Totals game records into games, wins, a rounded win percentage and the fewest calls any win
 * needed.
 */
package com.ixverix.bingobuddy.model

import kotlin.math.roundToInt

/** Totals over a list of game records. */
data class HistoryStats(val games: Int, val wins: Int, val fastestWin: Int?) {
    /**
     * No games gives 0 instead of dividing by zero; 2 wins of 3 gives 66.67, rounded to 67.
     */
    val winRate: Int get() = if (games == 0) 0 else (wins * 100f / games).roundToInt()

    companion object {
        // fastestWin is null when no record is a win.
        fun from(records: List<GameRecord>): HistoryStats = HistoryStats(
            games = records.size,
            wins = records.count { it.isWin },
            fastestWin = records.filter { it.isWin }.minOfOrNull { it.calls.size },
        )
    }
}
