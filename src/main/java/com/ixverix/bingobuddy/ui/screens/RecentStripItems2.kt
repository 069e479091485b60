package com.ixverix.bingobuddy.ui.screens

class RecentStripItems2 (
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,

    ) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        // A non-Number argument throws ClassCastException; fractional numbers are truncated.
        return invoke((p1 as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
