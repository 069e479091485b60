/*
 * Resolves an index to the content type of the choice stored there.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.GameChoice

class GameSetupFavoritesContentType(
    private val contentType: (GameChoice) -> Any?,
    private val items: List<GameChoice>,
) : (Int) -> Any? {
    /**
     * An out-of-range index makes the list lookup throw.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
