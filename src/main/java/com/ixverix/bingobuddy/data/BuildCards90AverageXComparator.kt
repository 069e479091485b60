package com.ixverix.bingobuddy.data

import java.util.Comparator

/** Orders groups of tokens by the average x position of their tokens. */
private class BuildCards90AverageXComparator :
    Comparator<List<BackupCardReader.Token>> {
    /**
     * An empty group averages to NaN, which compareValues orders after every number.
     */
    override fun compare(
        o1: List<BackupCardReader.Token>,
        o2: List<BackupCardReader.Token>,
    ): Int = compareValues(
        o1.map { it.x }.average(),
        o2.map { it.x }.average()
    )
}
