package com.ixverix.bingobuddy.data

import java.util.Comparator

/** Orders built cards by their horizontal center. */
private class InReadingOrderCenterXComparator : Comparator<BackupCardReader.Built> {
    /**
     * Smaller centerX first; vertical position is ignored, so equal centerX ties.
     */
    override fun compare(o1: BackupCardReader.Built, o2: BackupCardReader.Built): Int =
        compareValues(o1.centerX, o2.centerX)
}
