/*
 * Maps a lazy-list index to an item key by applying the supplied key function to the chip at that
 * index.
 */
package com.ixverix.bingobuddy.ui.screens

class CategoryChipsKey(private val key: Function1<ChipSpec, Any?>, private val items: List<ChipSpec>) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = key.invoke(items[index])
}
