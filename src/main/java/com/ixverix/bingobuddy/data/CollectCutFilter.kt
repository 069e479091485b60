package com.ixverix.bingobuddy.data

import android.graphics.Rect

/** Tells whether a rect counts as cut off for the given pass, edge and scale. */
private class CollectCutFilter(
    private val pass: BackupCardReader.Pass,
    private val edge: Float,
    private val sw: Float,
    private val sh: Float,
) : (Rect) -> Boolean {
    /**
     * Binds pass, edge and scale so isCut works as a one-argument rect predicate.
     */
    override fun invoke(rect: Rect): Boolean =
        BackupCardReader.isCut(pass, edge, sw, sh, rect)
}
