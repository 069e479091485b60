/*
 * Compares triples only by their Float second value and ignores the other two.
 */
package com.ixverix.bingobuddy.data

import java.util.Comparator
import kotlin.Triple

/** Orders triples by their second value. */
private class FillFromGlyphsSecondComparator : Comparator<Triple<*, Float, *>> {
    override fun compare(
        o1: Triple<*, Float, *>,
        o2: Triple<*, Float, *>,
    ): Int =
        compareValues(o1.second, o2.second)
}
