/*
 * Ignores its argument and returns null for every item passed in.
 */
package com.ixverix.bingobuddy.ui.screens

object GameSetupAllGamesNullType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
