package com.ixverix.bingobuddy.data

/** Returns -1 if [left] < [right], 0 if equal, 1 if [left] > [right]. Compares
 *  dot-separated integer segments left-to-right, treating missing segments as 0.
 *  Non-numeric segments are dropped. */
fun compareVersions(left: String, right: String): Int {
    val l = left.trim().split('.').mapNotNull { it.toIntOrNull() }
    val r = right.trim().split('.').mapNotNull { it.toIntOrNull() }
    for (i in 0 until maxOf(l.size, r.size)) {
        val a = l.getOrElse(i) { 0 }
        val b = r.getOrElse(i) { 0 }
        if (a != b) return a.compareTo(b)
    }
    return 0
}
