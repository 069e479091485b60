package com.ixverix.bingobuddy.data

import java.util.Comparator

/** Orders tokens by their y position. */
private class BuildCards90RowYComparator : Comparator<BackupCardReader.Token> {
    /**
     * Ascending y; tokens with equal y compare equal and keep their order.
     */
    override fun compare(o1: BackupCardReader.Token, o2: BackupCardReader.Token): Int =
        compareValues(o1.y, o2.y)
}
