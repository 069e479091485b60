package com.ixverix.bingobuddy.ui.screens

/**
 * Whatever item arrives, the result is always null.
 */
object GameSetupFavoritesNullType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
