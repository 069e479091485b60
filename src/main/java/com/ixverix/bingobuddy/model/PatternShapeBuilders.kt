package com.ixverix.bingobuddy.model

/** Exactly where it is drawn; rows should all be the same width. */
fun fixed(vararg rows: String): PatternShape =
    PatternShape(ShapeVariation.FIXED, rows.toList())

/** Any of the four quarter turns, each where it is drawn. */
fun anyWay(vararg rows: String): PatternShape =
    PatternShape(ShapeVariation.ROTATE, rows.toList())

/** Slid to every position where it fits on the card. */
fun anywhere(vararg rows: String): PatternShape =
    PatternShape(ShapeVariation.SHIFT, rows.toList())

/** Every quarter turn, slid to every position where it fits. */
fun anywhereAnyWay(vararg rows: String): PatternShape =
    PatternShape(ShapeVariation.ROTATE_SHIFT, rows.toList())
