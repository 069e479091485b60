/*
 * Turns an untyped index into the item at that position and returns what the content-type function
 * gives for it.
 */
package com.ixverix.bingobuddy.ui.screens

class RecentStripContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,

    ) : (Any?) -> Any? {

    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
