package com.ixverix.bingobuddy.ui.screens

/**
 * Returns null for every argument; the argument is never read.
 */
object RecentStripItems1 : (Any?) -> Any? {

    override fun invoke(p1: Any?): Nothing? {
        return null
    }

}
