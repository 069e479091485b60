package com.ixverix.bingobuddy.ui.screens

/**
 * Default content type for history rows: every row reports a null content type.
 */
internal object HistoryScreenNullContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every history row shares one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
