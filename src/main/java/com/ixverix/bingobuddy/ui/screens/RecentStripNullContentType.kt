/*
 * A content-type function that returns null for any item it is given.
 */
package com.ixverix.bingobuddy.ui.screens

object RecentStripNullContentType : (Any?) -> Any? {

    override fun invoke(item: Any?): Nothing? {
        return null
    }

}
