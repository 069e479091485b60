package com.ixverix.bingobuddy.data

import java.util.Comparator

/** Orders tokens by their level along the given slope around cx. */
private class FragmentsLevelComparator(
    private val slope: Float,
    private val cx: Float,
)  : Comparator<BackupCardReader.Token> {
    /**
     * Level is recomputed on every comparison; slope and cx stay fixed for this comparator.
     */
    override fun compare(o1: BackupCardReader.Token, o2: BackupCardReader.Token) =
        compareValues(BackupCardReader.level(slope, cx, o1), BackupCardReader.level(slope, cx, o2))
}
