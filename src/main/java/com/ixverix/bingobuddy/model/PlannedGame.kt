package com.ixverix.bingobuddy.model

import kotlinx.serialization.Serializable

/**
 * A planned game made of up to [MAX_PARTS] parts: [first], an optional [second], and [extras].
 * When [second] is null, [extras] are not part of the game.
 */
@Serializable
data class PlannedGame(
    val game: Int,
    val first: String,
    val second: String? = null,
    val keepCalls: Boolean = false,
    // Parts after the second one; only counted when [second] is set.
    val extras: List<String> = emptyList(),
) {
    val parts: List<String> get() = buildList {
        add(first)
        second?.let { add(it); addAll(extras) }
    }.take(MAX_PARTS)

    companion object {
        const val MAX_PARTS = 4

        // Throws on an empty list. keepCalls only holds with two or more parts, and extras keep
        // two items so the game stays within MAX_PARTS.
        fun of(game: Int, parts: List<String>, keepCalls: Boolean) = PlannedGame(
            game = game,
            first = parts.first(),
            second = parts.getOrNull(1),
            keepCalls = keepCalls && parts.size > 1,
            extras = parts.drop(2).take(2),
        )

        // Takes a zero-based index, so 3 gives "4th".
        fun ordinal(part: Int): String = when (part) {
            0 -> "1st"
            1 -> "2nd"
            2 -> "3rd"
            else -> "${part + 1}th"
        }
    }
}
