/*
 * Maps a lazy-list index to a content type by applying the supplied function to the chip at that
 * index.
 */
package com.ixverix.bingobuddy.ui.screens

class CategoryChipsContentType(private val contentType: Function1<ChipSpec, Any?>, private val items: List<ChipSpec>) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
