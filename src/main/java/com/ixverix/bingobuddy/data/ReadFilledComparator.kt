package com.ixverix.bingobuddy.data

import java.util.Comparator

/** Orders built cards by their filled count, fewest first. */
private class ReadFilledComparator : Comparator<BackupCardReader.Built> {
    /**
     * Ascending filled count, the same rule as CloseUpsFilledComparator; ties compare equal.
     */
    override fun compare(o1: BackupCardReader.Built, o2: BackupCardReader.Built): Int =
        compareValues(o1.filled, o2.filled)
}
