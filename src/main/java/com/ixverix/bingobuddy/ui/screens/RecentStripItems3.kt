package com.ixverix.bingobuddy.ui.screens

class RecentStripItems3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,

    ) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        // Same index rule: a non-Number throws, fractions are truncated.
        return invoke((p1 as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
