package com.ixverix.bingobuddy.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The marker's ink — the color the dauber puts down on the board. Separate from
 * [ColorTheme], so a player can pair any theme with any ink.
 *
 * @param color The marker's ink, or `null` for [Match] — follow the active theme's
 *   [ColorTheme.primary].
 */
enum class DauberInk(
    val id: String,
    val label: String,
    val color: Color?,
) {
    /**
     * The null color makes Appearance.dauberColor substitute the active theme's primary.
     */
    Match("match", "Match theme", null),
    Red("red", "Red", Color(0xFFD0342C)),
    Blue("blue", "Blue", Color(0xFF2563EB)),
    Green("green", "Green", Color(0xFF22A355)),
    Purple("purple", "Purple", Color(0xFF8B45D1)),
    Pink("pink", "Pink", Color(0xFFE5398F)),
    Orange("orange", "Orange", Color(0xFFF07A1A)),
    Teal("teal", "Teal", Color(0xFF0FA3B1)),
    Gold("gold", "Gold", Color(0xFFE0A526));

    companion object {
        /**
         * Null or unknown ids return Match. These ids repeat ColorTheme ids, but they are stored
         * under a separate key.
         */
        fun from(id: String?): DauberInk = entries.firstOrNull { it.id == id } ?: Match
    }
}
