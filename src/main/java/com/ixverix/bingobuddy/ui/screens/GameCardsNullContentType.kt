/*
 * Content-type function that gives null for every item, whatever it is.
 */
package com.ixverix.bingobuddy.ui.screens

object GameCardsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
