package com.ixverix.bingobuddy.ui

/** The game that is up next. */
data class UpNext(
    val game: Int,
    /** True when the same cards carry over. */
    val sameCards: Boolean,
    val title: String?,
    /** True when the calls so far are kept. */
    val keepCalls: Boolean = false,
    /** The part of the game being announced; 0 when there is none. */
    val part: Int = 0,
)
