/*
 * Maps a grid index to the key that the given function derives from that card.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.BingoCard

class GameCardsKeyAt(private val key: (BingoCard) -> Any, private val items: List<BingoCard>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
