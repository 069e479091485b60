/*
 * Maps a lazy-list index to an item key by applying key to the record at that index.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.GameRecord

internal class HistoryScreenItemKey(
    private val key: (GameRecord) -> Any,
    private val items: List<GameRecord>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
