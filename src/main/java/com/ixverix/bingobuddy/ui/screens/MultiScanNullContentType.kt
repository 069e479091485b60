package com.ixverix.bingobuddy.ui.screens

/** Default contentType lambda of items(): gives no content type. */
internal object MultiScanNullContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so no item is set apart by content type.
     */
    override fun invoke(item: Any?) = null
}
