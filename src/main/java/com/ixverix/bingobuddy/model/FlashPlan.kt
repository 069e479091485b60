package com.ixverix.bingobuddy.model

/** A flash-stage plan: the shape groups to compare, plus a [closestOnly] flag
 *  that is off unless a caller sets it. */
data class FlashPlan(
    val shapes: List<Set<Int>>,
    val closestOnly: Boolean = false,
)
