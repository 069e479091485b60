package com.ixverix.bingobuddy.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * A full set of named colors from which the app's color scheme is built.
 */
data class Palette(
    val cream: Color,
    val creamDeep: Color,
    val paper: Color,
    val surface: Color,
    val red: Color,
    val redBright: Color,
    val redDeep: Color,
    val redShade: Color,
    val redSoft: Color,
    val redTint: Color,
    val amber: Color,
    val amberSoft: Color,
    val orange: Color,

    val ink: Color,
    val inkMuted: Color,
    val line: Color,
    val dot: Color,
    val rope: Color,
    val navBar: Color,
    val toggle: Color,
    val cameraDark: Color,

    val cardPaper: Color,
    val cardCreamDeep: Color,
    val cardInk: Color,
    val cardInkMuted: Color,
    val cardLine: Color,
    val cardAmberSoft: Color,
    val cardSoft: Color,
)
