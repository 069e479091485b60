package com.ixverix.bingobuddy.ui

import com.ixverix.bingobuddy.model.PlannedGame

// Orders planned games by game number (ascending).
internal class PlannedGameComparator : Comparator<PlannedGame> {
    /**
     * compareValues compares without subtracting, so extreme game numbers cannot overflow.
     */
    override fun compare(a: PlannedGame, b: PlannedGame): Int = compareValues(a.game, b.game)
}
