/*
 * Maps a lazy-list index to a content type by applying contentType to the record at that index.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.GameRecord

internal class HistoryScreenItemContentType(
    private val contentType: (GameRecord) -> Any?,
    private val items: List<GameRecord>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
