/*
 * Holds a game number, its card count and an optional name.
 */
package com.ixverix.bingobuddy.ui.components

data class PackGameRow(val game: Int, val cardCount: Int, val name: String?)
