package com.ixverix.bingobuddy.data

import java.util.Comparator

/** Orders tokens by their y position. */
private class BuildCards90YComparator : Comparator<BackupCardReader.Token> {
    /**
     * Ascending y; equal y values compare as zero, keeping prior order under stable sorts.
     */
    override fun compare(o1: BackupCardReader.Token, o2: BackupCardReader.Token): Int =
        compareValues(o1.y, o2.y)
}
