package com.ixverix.bingobuddy.data

import android.graphics.Rect

/** Tells whether a rect counts as cut off for the given pass, margin and crop size. */
private class CollectCutFilter(
    private val pass: BackupCardReader.Pass,
    private val margin: Float,
    private val cropWidth: Float,
    private val cropHeight: Float,
) : (Rect) -> Boolean {
    /**
     * Binds pass, margin and crop size so isCut works as a one-argument rect predicate.
     */
    override fun invoke(rect: Rect): Boolean =
        BackupCardReader.isCut(pass, margin, cropWidth, cropHeight, rect)
}
