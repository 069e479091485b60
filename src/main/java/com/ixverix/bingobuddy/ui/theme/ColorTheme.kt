/*
 * Defines the selectable color themes. Each entry's id is what Appearance stores in preferences,
 * and its six colors feed Appearance.buildPalette. In light mode all six map straight onto palette
 * roles. In dark mode only primary, deep, accent and soft are read: primary is lifted toward white
 * and also tints the dark backgrounds.
 */
package com.ixverix.bingobuddy.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * A selectable color theme: the brand colors that [Appearance.buildPalette]
 * builds a [Palette] from.
 */
enum class ColorTheme(
    val id: String,
    val label: String,
    val primary: Color,
    val bright: Color,
    val deep: Color,
    val soft: Color,
    val tint: Color,
    val accent: Color,
) {
    /**
     * Classic is both the starting value of Appearance.theme and the fallback in from.
     */
    Classic(
        "classic", "Classic Red",
        primary = Color(0xFFC0392B),
        bright = Color(0xFFD5483A),
        deep = Color(0xFF962D22),
        soft = Color(0xFFF9DED8),
        tint = Color(0xFFFDEEEA),
        accent = Color(0xFFE67E22),
    ),
    Blue(
        "blue", "Royal Blue & Gold",
        primary = Color(0xFF1F4FB8),
        bright = Color(0xFF3366D6),
        deep = Color(0xFF163A8A),
        soft = Color(0xFFDCE5F8),
        tint = Color(0xFFEEF2FC),
        accent = Color(0xFFD9962B),
    ),
    Purple(
        "purple", "Purple & Pink",
        primary = Color(0xFF7B3FB5),
        bright = Color(0xFF9257CC),
        deep = Color(0xFF5A2A88),
        soft = Color(0xFFEADDF6),
        tint = Color(0xFFF5EEFB),
        accent = Color(0xFFE8559A),
    ),
    Green(
        "green", "Lucky Green",
        primary = Color(0xFF2E8B57),
        bright = Color(0xFF3AA169),
        deep = Color(0xFF216842),
        soft = Color(0xFFD9EFE1),
        tint = Color(0xFFEDF7F0),
        accent = Color(0xFFE67E22),
    ),
    Teal(
        "teal", "Ocean Teal",
        primary = Color(0xFF117A8B),
        bright = Color(0xFF1B93A6),
        deep = Color(0xFF0B5B68),
        soft = Color(0xFFD3EDF0),
        tint = Color(0xFFEAF6F8),
        accent = Color(0xFFF07F5A),
    ),
    Pink(
        "pink", "Hot Pink",
        primary = Color(0xFFD63384),
        bright = Color(0xFFE04B97),
        deep = Color(0xFFA3225F),
        soft = Color(0xFFFADBEA),
        tint = Color(0xFFFDEEF5),
        accent = Color(0xFF8E44AD),
    ),
    /**
     * Appearance.needsStrongWinOutline singles out this theme: Match ink takes its primary here,
     * so winning tiles get a stronger outline.
     */
    Sunset(
        "sunset", "Sunset Orange",
        primary = Color(0xFFE0621B),
        bright = Color(0xFFEB7834),
        deep = Color(0xFFAE4810),
        soft = Color(0xFFFCE2D2),
        tint = Color(0xFFFEF1E8),
        accent = Color(0xFFC0392B),
    );

    companion object {
        /**
         * Matches the stored id exactly, so a null, unknown or differently cased id resolves to
         * Classic rather than failing.
         */
        fun from(id: String?): ColorTheme = entries.firstOrNull { it.id == id } ?: Classic
    }
}
