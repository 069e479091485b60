/*
 * Defines the fixed set of pattern groups, each pairing a short display label with a one-line
 * description.
 */
package com.ixverix.bingobuddy.model

/** How a pattern group is labelled in the library. */
enum class PatternCategory(val label: String, val blurb: String) {
    /**
     * Declaration order sets each constant's ordinal and the order that values() returns them in.
     */
    CLASSIC("Classic", "The hall favourites"),
    LINES("Lines", "Rows, columns and diagonals"),
    SHAPES("Shapes", "Pictures drawn on the card"),
    LETTERS("Letters", "Spell it out"),
    NUMBERS("Numbers", "Digits drawn on the card"),
    TAMBOLA("Tambola", "Housie prizes on a 90-ball ticket"),
    SPECIALS("Specials", "Fun side games"),
}
