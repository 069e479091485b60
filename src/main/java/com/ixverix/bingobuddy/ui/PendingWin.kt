package com.ixverix.bingobuddy.ui

import com.ixverix.bingobuddy.model.CardProgress
import com.ixverix.bingobuddy.model.GamePattern

/** A win found on a card: the pattern, the keys that make it up, and a title that defaults to the
 *  pattern's short title. */
data class PendingWin(
    val progress: CardProgress,
    val pattern: GamePattern,
    val keys: Set<String>,
    val title: String = pattern.shortTitle,
)
