package com.ixverix.bingobuddy.ui.theme

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

/**
 * The user's color theme + dark-mode setting + dauber ink. Backed by Compose
 * snapshot state so the UI recomposes over the new palette when a setting
 * changes. The active palette and dauber color are derived from theme + dark.
 */
object Appearance {
    /**
     * Renaming the file name or any key orphans the saved values, and load() then falls back to
     * the defaults below.
     */
    private const val PREFS = "bingo_buddy_appearance"
    private const val KEY_THEME = "theme"      // ColorTheme id
    private const val KEY_DARK = "dark"        // Boolean
    private const val KEY_DAUBER = "dauber"    // DauberInk id
    private const val KEY_SEE_THROUGH = "see_through" // Boolean

    /**
     * These defaults hold until load() runs, and they stay when nothing has been stored yet.
     */
    var theme by mutableStateOf(ColorTheme.Classic)
        private set

    var dark by mutableStateOf(false)
        private set

    var dauber by mutableStateOf(DauberInk.Match)
        private set

    /** Whether daubs are drawn see-through; on by default. */
    var seeThrough by mutableStateOf(true)
        private set

    /** The palette for the current theme + dark setting. */
    val palette: Palette by derivedStateOf { buildPalette(theme, dark) }

    /** The marker's ink; [DauberInk.Match] falls back to the theme's primary color. */
    val dauberColor: Color get() = dauber.color ?: theme.primary

    /** True for inks that need a stronger outline on winning tiles. */
    val needsStrongWinOutline: Boolean
        get() = dauber == DauberInk.Gold
            || dauber == DauberInk.Orange
            || (dauber == DauberInk.Match && theme == ColorTheme.Sunset)

    /** Loads the persisted choices; later calls do nothing. */
    fun load(context: Context) {
        // A non-null prefs marks that loading is done, so a second call cannot overwrite choices
        // made since the first load.
        if (prefs != null) return
        // The application context is used because this object outlives any Activity that calls
        // load().
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        // A missing or unrecognized stored id falls back to Classic, and below to Match.
        theme = ColorTheme.from(p.getString(KEY_THEME, null))
        dark = p.getBoolean(KEY_DARK, false)
        dauber = DauberInk.from(p.getString(KEY_DAUBER, null))
        seeThrough = p.getBoolean(KEY_SEE_THROUGH, true)
    }

    /**
     * Before load() has run, prefs is null, so updates change the live state but are not
     * persisted.
     */
    fun updateTheme(value: ColorTheme) {
        theme = value
        // apply() writes asynchronously, so the state change shows at once while the disk write
        // follows.
        prefs?.edit()?.putString(KEY_THEME, value.id)?.apply()
    }

    fun updateDark(value: Boolean) {
        dark = value
        prefs?.edit()?.putBoolean(KEY_DARK, value)?.apply()
    }

    fun updateDauber(value: DauberInk) {
        dauber = value
        prefs?.edit()?.putString(KEY_DAUBER, value.id)?.apply()
    }

    fun updateSeeThrough(value: Boolean) {
        seeThrough = value
        prefs?.edit()?.putBoolean(KEY_SEE_THROUGH, value)?.apply()
    }

    /**
     * This stays null until load() runs, and it doubles as the loaded flag.
     */
    private var prefs: SharedPreferences? = null

    /**
     * In light mode the backgrounds are fixed and the brand colors come straight from the
     * theme; in dark mode the backgrounds are dark tones tinted toward the theme's primary
     * and the brand colors are lifted toward white. The card colors are shared by both.
     */
    fun buildPalette(theme: ColorTheme, dark: Boolean): Palette {
        // These card colors are identical in light and dark mode, so cards keep their paper look
        // on dark backgrounds.
        val amber = Color(0xFFE4A93B)
        val cardPaper = Color(0xFFFFFCF5)
        val cardCreamDeep = Color(0xFFF3E6C6)
        val cardInk = Color(0xFF2A1F1A)
        val cardInkMuted = Color(0xFF75685E)
        val cardLine = Color(0xFFEBDFC4)
        val cardAmberSoft = Color(0xFFF7D98F)
        if (!dark) {
            return Palette(
                cream = Color(0xFFFBF3DF),
                creamDeep = Color(0xFFF3E6C6),
                paper = Color(0xFFFFFCF5),
                surface = Color(0xFFFFFFFF),
                red = theme.primary,
                redBright = theme.bright,
                redDeep = theme.deep,
                redShade = theme.deep,
                redSoft = theme.soft,
                redTint = theme.tint,
                amber = amber,
                amberSoft = cardAmberSoft,
                orange = theme.accent,
                ink = cardInk,
                inkMuted = cardInkMuted,
                line = cardLine,
                dot = Color(0xFFDDD5C7),
                rope = Color(0xFFE3D3AE),
                navBar = Color(0xFFFFFAF0),
                toggle = Color(0xFFF1E6CF),
                cameraDark = Color(0xFF24170F),
                cardPaper = cardPaper,
                cardCreamDeep = cardCreamDeep,
                cardInk = cardInk,
                cardInkMuted = cardInkMuted,
                cardLine = cardLine,
                cardAmberSoft = cardAmberSoft,
                cardSoft = theme.soft,
            )
        }

        // A fraction of 0.07 moves the dark base only 7% of the way toward the theme's primary,
        // giving a faint tint.
        val cream = lerp(Color(0xFF1A1411), theme.primary, 0.07f)
        // The brand red is lifted 15% toward white; redBright goes 28% and redDeep 50%, so in dark
        // mode redDeep is the lightest of the three.
        val redFill = lerp(theme.primary, Color.White, 0.15f)
        return Palette(
            cream = cream,
            creamDeep = lerp(Color(0xFF362B24), theme.primary, 0.08f),
            paper = lerp(Color(0xFF2A211C), theme.primary, 0.06f),
            surface = lerp(Color(0xFF30261F), theme.primary, 0.06f),
            red = redFill,
            redBright = lerp(theme.primary, Color.White, 0.28f),
            redDeep = lerp(theme.primary, Color.White, 0.5f),
            redShade = theme.deep,
            redSoft = lerp(cream, theme.primary, 0.32f),
            redTint = lerp(cream, theme.primary, 0.18f),
            amber = amber,
            amberSoft = Color(0xFF7A5E26),
            orange = theme.accent,
            ink = Color(0xFFF6EBD6),
            inkMuted = Color(0xFFBFAF9C),
            line = Color(0xFF4A3C33),
            dot = Color(0xFF5A4B40),
            rope = Color(0xFF6B5A45),
            navBar = lerp(Color(0xFF221A16), theme.primary, 0.05f),
            toggle = Color(0xFF3A2E27),
            cameraDark = Color(0xFF24170F),
            cardPaper = cardPaper,
            cardCreamDeep = cardCreamDeep,
            cardInk = cardInk,
            cardInkMuted = cardInkMuted,
            cardLine = cardLine,
            cardAmberSoft = cardAmberSoft,
            cardSoft = theme.soft,
        )
    }
}
