package com.ixverix.bingobuddy.model

import java.util.concurrent.ConcurrentHashMap

/**
 * A win condition that needs [count] bingos, each formed from one of the
 * enabled [kinds].
 */
data class MultiBingo(
    val count: Int,
    val kinds: Set<BingoKind>,
) {
    /** Every line or corner set that counts, in [BingoKind] order. */
    val pool: List<Set<Int>> get() = BingoKind.entries.filter { it in kinds }.flatMap { it.sets }

    /** True when `count` bingos can actually be formed from the enabled shapes. */
    val isPlayable: Boolean
        get() = kinds.isNotEmpty() && count in 1..pool.size

    /**
     * Each way to spend exactly [count] bingos — the cells of every
     * `count`-sized combination of the enabled pool, without duplicates.
     */
    fun targets(): List<Set<Int>> = cache.getOrPut(encode()) { combinations(pool, count) }

    val shortTitle: String get() = countTitle(count)

    val title: String get() = shortTitle

    /** True when every bingo shape is enabled. */
    val isEverything: Boolean get() = kinds.size == BingoKind.entries.size

    /** Plain-English rule, e.g. "Any 3 bingos — any row, column, diagonal, postage stamp or the four corners". */
    val rule: String get() {
        val shapes = if (isEverything) {
            "any row, column, diagonal, postage stamp or the four corners"
        } else {
            joinOr(BingoKind.entries.filter { it in kinds }.map { it.phrase })
        }
        val noun = if (count == 1) "Any 1 bingo" else "Any $count bingos"
        return "$noun — $shapes"
    }

    /** Cells worth previewing, gathered one sample per enabled type per round. */
    val previewCells: Set<Int>
        get() {
            val groups = BingoKind.entries.filter { it in kinds }.map { it.samples.toMutableList() }
            val picked = mutableListOf<Set<Int>>()
            // Round-robin: stops after count picks or when every type's samples run out, so fewer
            // than count may be gathered.
            while (picked.size < count && groups.any { it.isNotEmpty() }) {
                // take one sample from each type per round
                for (g in groups) {
                    if (picked.size >= count) break
                    if (g.isNotEmpty()) {
                        picked.add(g.removeAt(0))
                    }
                }
            }
            return picked.flatten().toSet()
        }

    /**
     * Clamped to at least 1 and at most what the enabled kinds can form.
     */
    fun withCount(newCount: Int): MultiBingo = copy(count = newCount.coerceIn(1, maxCountFor(kinds)))

    fun toggle(kind: BingoKind): MultiBingo {
        val newKinds = if (kind in kinds) kinds - kind else kinds + kind
        // Removing the last enabled kind is refused, so kinds never become empty here.
        if (newKinds.isEmpty()) return this
        // Count shrinks to what the remaining shapes can form.
        return MultiBingo(count.coerceAtMost(maxCountFor(newKinds)), newKinds)
    }

    fun toggleAll(): MultiBingo =
        if (isEverything) MultiBingo(count.coerceAtMost(maxCountFor(setOf(BingoKind.HORIZONTAL))), setOf(BingoKind.HORIZONTAL))
        else copy(kinds = BingoKind.entries.toSet())

    /** Compact string for persistence: the count, a colon, then the letters of the enabled kinds. */
    fun encode(): String = "$count:" + BingoKind.entries.filter { it in kinds }.joinToString("") { it.letter.toString() }

    companion object {
        /** Most bingos that can ever be required, however many shapes are chosen. */
        const val MAX_COUNT = 5

        val DEFAULT: MultiBingo = MultiBingo(1, setOf(BingoKind.HORIZONTAL, BingoKind.VERTICAL, BingoKind.DIAGONAL))

        /**
         * Keyed by encode(), which fixes both count and kinds, so equal rules share one computed
         * target list across instances and threads.
         */
        private val cache = ConcurrentHashMap<String, List<Set<Int>>>()

        fun countTitle(count: Int): String = when (count) {
            1 -> "Single Bingo"
            2 -> "Double Bingo"
            3 -> "Triple Bingo"
            else -> "$count Bingos"
        }

        /** Most bingos that `kinds` can actually form, capped at [MAX_COUNT]. */
        fun maxCountFor(kinds: Set<BingoKind>): Int =
            BingoKind.entries.filter { it in kinds }.sumOf { it.sets.size }.coerceAtMost(MAX_COUNT)

        /** Inverse of [encode], or null if it doesn't parse. */
        fun decode(spec: String?): MultiBingo? {
            spec ?: return null
            // Without a colon the count part is empty, so the spec is rejected.
            val count = spec.substringBefore(':', "").toIntOrNull() ?: return null
            val kinds = BingoKind.entries.filter { it.letter in spec.substringAfter(':', "") }.toSet()
            val multi = MultiBingo(count, kinds)
            // Unknown letters are dropped silently. No kinds, a count below 1, above the pool size
            // or above MAX_COUNT all give null.
            return if (multi.isPlayable && count <= MAX_COUNT) multi else null
        }

        private fun joinOr(parts: List<String>): String = when (parts.size) {
            0 -> ""
            1 -> parts[0]
            else -> parts.dropLast(1).joinToString(", ") + " or " + parts.last()
        }

        private fun combinations(sets: List<Set<Int>>, k: Int): List<Set<Int>> {
            // A set, so combinations whose cells merge into the same union are kept once, in
            // first-found order.
            val out = LinkedHashSet<Set<Int>>()
            fun rec(start: Int, depth: Int, current: Set<Int>) {
                // With k of 0 the result is a single empty set.
                if (depth == k) { out.add(current); return }
                for (i in start until sets.size) {
                    rec(i + 1, depth + 1, current + sets[i])
                }
            }
            rec(0, 0, emptySet())
            return out.toList()
        }
    }
}
