package com.ixverix.bingobuddy.ui.theme

/**
 * Thin pass-throughs to [Appearance.palette], so call-sites
 * (`BingoColors.red`, `BingoColors.ink`, …) pick up the user's chosen theme and
 * dark mode. The backing values flip when the user switches theme/dark mode,
 * recomposing every consumer.
 */
object BingoColors {
    /**
     * This is a getter rather than a stored value, so every read goes through the derived state
     * and subscribes the reader to theme and dark changes.
     */
    private val p get() = Appearance.palette

    val cream get() = p.cream
    val creamDeep get() = p.creamDeep
    val paper get() = p.paper
    val surface get() = p.surface
    val red get() = p.red
    val redBright get() = p.redBright
    val redDeep get() = p.redDeep
    val redShade get() = p.redShade
    val redSoft get() = p.redSoft
    val redTint get() = p.redTint
    val amber get() = p.amber
    val amberSoft get() = p.amberSoft
    /**
     * This maps to cardAmberSoft, which is fixed across modes, not to amberSoft, which darkens in
     * dark mode.
     */
    val amberGlow get() = p.cardAmberSoft
    val orange get() = p.orange
    val ink get() = p.ink
    val inkMuted get() = p.inkMuted
    val line get() = p.line
    val dot get() = p.dot
    val rope get() = p.rope
    val navBar get() = p.navBar
    val toggle get() = p.toggle
    val cameraDark get() = p.cameraDark
    /**
     * The card ink stays dark in both modes, matching amber, which never changes.
     */
    val onAmber get() = p.cardInk
    val cardPaper get() = p.cardPaper
    val cardCreamDeep get() = p.cardCreamDeep
    val cardInk get() = p.cardInk
    val cardInkMuted get() = p.cardInkMuted
    val cardLine get() = p.cardLine
    val cardAmberSoft get() = p.cardAmberSoft
    val cardSoft get() = p.cardSoft
    val dauber get() = Appearance.dauberColor

    // Roles that call sites name by use: the main action and text on it, the drawing highlight
    // and its tick, stronger lines and the second background.
    val action get() = p.red
    val onAction get() = p.paper
    val blue get() = p.red
    val blueStrong get() = p.redShade
    val green get() = p.orange
    val lineStrong get() = p.dot
    val bg2 get() = p.creamDeep
}
