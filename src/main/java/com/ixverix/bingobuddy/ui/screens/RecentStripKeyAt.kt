/*
 * Turns an untyped index into the item at that position and returns the key function's result for
 * it.
 */
package com.ixverix.bingobuddy.ui.screens

class RecentStripKeyAt (
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,

    ) : (Any?) -> Any? {

    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
