package com.ixverix.bingobuddy.ui.components

/** A game number with its card count and title. */
data class GameNumberOption(val game: Int, val cardCount: Int, val title: String?)
