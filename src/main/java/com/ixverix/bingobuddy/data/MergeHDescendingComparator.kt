package com.ixverix.bingobuddy.data

import java.util.Comparator

/** Orders tokens by height, tallest first. */
private class MergeHDescendingComparator : Comparator<BackupCardReader.Token> {
    /**
     * Arguments are swapped, o2 before o1, which gives descending height order.
     */
    override fun compare(o1: BackupCardReader.Token, o2: BackupCardReader.Token): Int =
        compareValues(o2.h, o1.h)
}
