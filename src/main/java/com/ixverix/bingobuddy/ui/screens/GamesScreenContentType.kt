/*
 * Maps a lazy-list index to a content type by looking up the GameChoice at that index in items and
 * passing it to the supplied function.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.GameChoice

class GamesScreenContentType(private val contentType: Function1<GameChoice, Any?>, private val items: List<GameChoice>) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
