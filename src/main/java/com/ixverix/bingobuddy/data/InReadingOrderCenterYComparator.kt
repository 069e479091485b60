/*
 * Orders built cards by their vertical center, with the smallest centerY first.
 */
package com.ixverix.bingobuddy.data

import java.util.Comparator

private class InReadingOrderCenterYComparator : Comparator<BackupCardReader.Built> {
    override fun compare(o1: BackupCardReader.Built, o2: BackupCardReader.Built): Int =
        compareValues(o1.centerY, o2.centerY)
}
