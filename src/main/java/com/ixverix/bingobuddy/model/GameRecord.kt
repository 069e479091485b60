package com.ixverix.bingobuddy.model

import kotlinx.serialization.Serializable

@Serializable
data class GameRecord(
    val id: String,
    val pattern: GamePattern,
    val startedAt: Long,
    val endedAt: Long,
    val calls: List<Int>,
    val cardsPlayed: Int,
    val isWin: Boolean,
    val card: BingoCard? = null,
    val winningCells: Set<Int> = emptySet(),
    val remaining: Int? = null,
    val customName: String? = null,
    // The round's ball type. Optional: when it is missing, the card's or else the pattern's is used (see playedType).
    val recordType: BallType? = null,
) {
    /**
     * A custom name takes priority over the pattern's short title.
     */
    val title: String get() = customName ?: pattern.shortTitle
    val playedType: BallType get() = recordType ?: card?.type ?: pattern.type
    /**
     * Counts whole minutes, rounded down, so 150_000 ms gives 2. Shows 0 when endedAt is before
     * startedAt.
     */
    val durationMinutes: Long get() = ((endedAt - startedAt) / 60_000L).coerceAtLeast(0)
    val markedCells: Set<Int>
        get() = card?.markedIndices(calls.toSet()) ?: emptySet()
}
