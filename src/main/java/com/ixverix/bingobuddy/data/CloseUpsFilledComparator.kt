package com.ixverix.bingobuddy.data

import java.util.Comparator

/** Orders built cards by their filled count, fewest first. */
private class CloseUpsFilledComparator : Comparator<BackupCardReader.Built> {
    /**
     * Ascending, so after sorting the first card has the fewest filled.
     */
    override fun compare(o1: BackupCardReader.Built, o2: BackupCardReader.Built): Int =
        compareValues(o1.filled, o2.filled)
}
