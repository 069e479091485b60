/*
 * Maps a lazy-list index to an item key by applying the key function to the GameChoice at that
 * index.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.GameChoice

class GamesScreenKey(private val key: Function1<GameChoice, Any?>, private val items: List<GameChoice>) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = key.invoke(items[index])
}
