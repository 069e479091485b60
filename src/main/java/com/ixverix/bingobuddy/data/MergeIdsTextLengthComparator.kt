/*
 * Orders id tokens by text length, longest first, because the operands are swapped.
 */
package com.ixverix.bingobuddy.data

import java.util.Comparator

private class MergeIdsTextLengthComparator : Comparator<BackupCardReader.IdToken> {
    override fun compare(o1: BackupCardReader.IdToken, o2: BackupCardReader.IdToken): Int =
        compareValues(o2.text.length, o1.text.length)
}
