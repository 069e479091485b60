/*
 * Adapts a per-card span function to take a grid index, passing the span scope through unchanged,
 * so an index outside items throws IndexOutOfBoundsException.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.ixverix.bingobuddy.model.BingoCard

class GameCardsSpanAt(private val span: (LazyGridItemSpanScope, BingoCard) -> GridItemSpan, private val items: List<BingoCard>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
