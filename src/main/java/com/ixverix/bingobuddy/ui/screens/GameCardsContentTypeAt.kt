/*
 * Adapts a per-card contentType function to take an index into items, so an index outside the list
 * throws.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.BingoCard

class GameCardsContentTypeAt(private val contentType: (BingoCard) -> Any?, private val items: List<BingoCard>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
