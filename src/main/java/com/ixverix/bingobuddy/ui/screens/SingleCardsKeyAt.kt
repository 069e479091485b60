package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.BingoCard

// Maps a grid index to the key of the card at that index.
internal class SingleCardsKeyAt(
    private val key: (BingoCard) -> Any,
    private val items: List<BingoCard>,
) : Function1<Int, Any> {
    /**
     * Indexes the list given at construction, so an index past its end throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
