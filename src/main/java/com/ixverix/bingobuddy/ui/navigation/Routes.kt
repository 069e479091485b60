/*
 * Holds navigation route templates with brace placeholders, and builder functions that fill the
 * scan, card, pattern and record templates with concrete values.
 */
package com.ixverix.bingobuddy.ui.navigation

import com.ixverix.bingobuddy.model.BallType

object Routes {
    const val PLAY = "play"
    const val GAMES = "games"
    const val SCANS = "scans"
    const val HISTORY = "history"
    /** History record detail. */
    const val RECORD = "history/{recordId}"
    const val SETTINGS = "settings"
    const val SCAN = "scan?pack={pack}&setup={setup}"   // pre-selects a pack
    const val TERMS = "terms"
    const val CARD = "card/{cardId}"
    const val PATTERN = "pattern?id={id}&type={type}"   // pattern editor

    /**
     * A null pack is written as 0, so scan() yields "scan?pack=0&setup=false".
     */
    fun scan(pack: Int? = null, setup: Boolean = false) = "scan?pack=${pack ?: 0}&setup=$setup"
    fun card(id: String) = "card/$id"
    /**
     * The type is written by its enum name, so the default gives type=B75.
     */
    fun pattern(id: String? = null, type: BallType = BallType.B75) = "pattern?id=${id ?: ""}&type=${type.name}"
    fun record(id: String) = "history/$id"
}
