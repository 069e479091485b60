/*
 * Converts an index into the key of the matching choice via key.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.GameChoice

class GameSetupFavoritesKey(
    private val key: (GameChoice) -> Any,
    private val items: List<GameChoice>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
