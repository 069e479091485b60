package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.ixverix.bingobuddy.model.BingoCard

// Maps a grid index to the span of the card at that index.
internal class SingleCardsSpanAt(
    private val span: (LazyGridItemSpanScope, BingoCard) -> GridItemSpan,
    private val items: List<BingoCard>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * Uses the list given at construction; the span lambda sees the card itself, and an
     * out-of-range index throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
