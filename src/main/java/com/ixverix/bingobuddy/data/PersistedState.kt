/*
 * Holds one immutable, serializable snapshot of saved app state: cards, the ones in play, pattern,
 * called numbers, wins, history, pack and plan progress, custom patterns, settings and marked
 * numbers. It has no logic, so other code decides how the fields relate.
 */
package com.ixverix.bingobuddy.data

import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.model.CustomPattern
import com.ixverix.bingobuddy.model.GamePattern
import com.ixverix.bingobuddy.model.GameRecord
import com.ixverix.bingobuddy.model.OldPack
import com.ixverix.bingobuddy.model.PlannedGame
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each as optional when decoding.
 * Input lacking a field still loads, and PersistedState() is an empty state with nextLabel at 1.
 */
@Serializable
data class PersistedState(
    val cards: List<BingoCard> = emptyList(),
    val inPlayIds: Set<String> = emptySet(),
    val pattern: GamePattern = GamePattern.STRAIGHT_LINE,
    val called: List<Int> = emptyList(),
    val nextLabel: Int = 1,
    val acknowledgedWins: Set<String> = emptySet(),
    val winsClaimed: Int = 0,
    val history: List<GameRecord> = emptyList(),
    val roundStartedAt: Long? = null,
    val activePackGame: Int? = null,
    val customPatterns: List<CustomPattern> = emptyList(),
    val favorites: List<String> = emptyList(),
    val customId: String? = null,
    val plan: List<PlannedGame> = emptyList(),
    val planPart: Int = 0,
    val autoSayBingo: Boolean = true,
    val autoVibrate: Boolean = true,
    val oddMarked: List<Int> = emptyList(),
    val evenMarked: List<Int> = emptyList(),
    val wildMarked: List<Int> = emptyList(),
    val wildNumber: Int? = null,
    val termsAccepted: String? = null,
    val oldPacks: List<OldPack> = emptyList(),
)
