package com.ixverix.bingobuddy.data

import java.util.Comparator
import kotlin.Pair

/** Orders pairs by their first value. */
private class MosaicFirstComparator : Comparator<Pair<Float, *>> {
    /**
     * Only first is compared; pairs with equal first tie whatever their second.
     */
    override fun compare(o1: Pair<Float, *>, o2: Pair<Float, *>): Int = compareValues(o1.first, o2.first)
}
