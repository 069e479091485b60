package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.BingoCard

// Maps a grid index to the content type of the card at that index.
internal class SingleCardsContentTypeAt(
    private val contentType: (BingoCard) -> Any?,
    private val items: List<BingoCard>,
) : Function1<Int, Any?> {
    /**
     * Content type comes from the card at that position; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
