/*
 * Gives the lazy-list key for an index by passing items[index] to key.
 */
package com.ixverix.bingobuddy.ui.screens

internal class PackGameItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
