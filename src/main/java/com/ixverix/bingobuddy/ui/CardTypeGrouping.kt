/*
 * Wraps cards as a Kotlin Grouping keyed by ball type, so cards can be counted or folded per type.
 */
package com.ixverix.bingobuddy.ui

import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard

import kotlin.collections.Grouping

// Groups cards by their type.
internal class CardTypeGrouping(private val src: Iterable<BingoCard>) : Grouping<BingoCard, BallType> {
    /**
     * Each call starts a fresh pass over src, so the grouping can be reused if src allows
     * re-iteration.
     */
    override fun sourceIterator(): Iterator<BingoCard> = src.iterator()
    override fun keyOf(element: BingoCard): BallType = element.type
}
