package com.ixverix.bingobuddy.model

data class CardProgress(
    val card: BingoCard,
    val marked: Set<Int>,
    /** Cells still missing on the closest target; MAX_VALUE if none can ever win. */
    val remaining: Int,
    val targetSize: Int,
    /** Marked cells belonging to completed target(s). */
    val winningCells: Set<Int>,
    /** Stable keys for each completed target. */
    val winningKeys: Set<String>,
    /** The cell indices that would complete the closest target. */
    val needed: Set<Int> = emptySet(),
) {
    val isWin: Boolean get() = winningKeys.isNotEmpty()

    /**
     * Each needed cell gives its number and its second number, with zeros dropped. Cells left with
     * no number are skipped, and the groups are sorted by their first number.
     */
    private val neededGroups: List<List<Int>>
        get() = needed.map { n ->
            listOf(
                card.cells.getOrElse(n) { 0 },
                card.secondAt(n),
            ).filter { it > 0 }
        }.filter { it.isNotEmpty() }
            .sortedBy { it.first() }

    /** All nonzero numbers that would fill the needed cells. */
    val neededNumbers: Set<Int>
        get() = neededGroups.flatten().toSet()

    /** Player-facing notation: needed cells joined by "&", the numbers of one cell by "or". */
    val neededText: String
        get() = neededGroups.joinToString(" & ") { group ->
            group.joinToString(" or ") { BingoCard.callLabel(it, card.type) }
        }

    companion object {
        const val MAX_FLASH_WAYS = 20
        const val CLOSEST_FLASH_WAYS = 12

        /** Target shapes to highlight on the card. Above MAX_FLASH_WAYS shapes,
         *  line combinations and multi-bingo fall back to the building blocks;
         *  other patterns show only the closest shapes and are flagged. */
        fun flashShapes(
            card: BingoCard,
            pattern: GamePattern,
            custom: CustomPattern? = null,
            multi: MultiBingo? = null,
            marked: Set<Int> = emptySet(),
        ): FlashPlan {
            if (pattern.isQuota) return FlashPlan(emptyList())
            // Empty and duplicate shapes are removed so the count compares distinct shapes.
            val all = when (pattern) {
                GamePattern.CUSTOM -> custom?.targets(card).orEmpty()
                GamePattern.MULTI_BINGO -> multi?.targets().orEmpty()
                else -> pattern.targets(card)
            }.filter { it.isNotEmpty() }.distinct()
            if (all.size <= MAX_FLASH_WAYS) return FlashPlan(all)

            // Show the fixed ways to complete a line rather than every possible set.
            if (
                pattern == GamePattern.MULTI_BINGO ||
                pattern.isLineCombination
            ) {
                return FlashPlan(
                    GamePattern.buildingBlocks(card),
                )
            }

            // Cap how many ways are drawn at once, closest targets first.
            val closest = all.sortedBy { (it - marked).size }
                .take(CLOSEST_FLASH_WAYS)
            // true marks the plan as cut down to the closest shapes.
            return FlashPlan(closest, true)
        }

        fun evaluate(
            card: BingoCard,
            pattern: GamePattern,
            called: Set<Int>,
            custom: CustomPattern? = null,
            multi: MultiBingo? = null,
        ): CardProgress {
            val marked = card.markedIndices(called)
            if (pattern.isQuota) return evaluateQuota(card, pattern, marked)
            val targets = when (pattern) {
                GamePattern.CUSTOM -> custom?.targets(card).orEmpty()
                GamePattern.MULTI_BINGO -> multi?.targets().orEmpty()
                else -> pattern.targets(card)
            }
            // The id and encoding go into win keys so that wins under different custom or
            // multi-bingo setups never share a key.
            val patternId = when (pattern) {
                GamePattern.CUSTOM -> "custom-${custom?.id}"
                GamePattern.MULTI_BINGO -> "multi-${multi?.encode()}"
                else -> pattern.name
            }
            // minBy throws on an empty list. A card with no targets, such as a missing custom or
            // multi setup, can never win.
            if (targets.isEmpty()) {
                return CardProgress(card, marked, Int.MAX_VALUE, 0, emptySet(), emptySet())
            }
            // On ties the first target wins. For example, a 5-cell target with 3 cells marked
            // gives remaining 2, and needed holds the 2 unmarked indices.
            val closest = targets.minBy { (it - marked).size }
            // Indices are taken before filtering, so each key names the target's position in the
            // full list and stays the same while the target order does.
            val wins = targets.withIndex().filter { (_, t) -> marked.containsAll(t) }
            return CardProgress(
                card = card,
                marked = marked,
                remaining = (closest - marked).size,
                targetSize = closest.size,
                winningCells = wins.flatMap { it.value }.toSet(),
                winningKeys = wins.map { "${card.id}:$patternId:${it.index}" }.toSet(),
                needed = (closest - marked).toSet(),
            )
        }

        private fun evaluateQuota(card: BingoCard, pattern: GamePattern, marked: Set<Int>): CardProgress {
            // Free cells never count toward the quota, and only these non-free marks are shown as
            // winning cells.
            val counted = marked.filter { !card.isFree(it) }.toSet()
            // A card with fewer numbers than the quota can never reach it.
            if (card.numbers.size < pattern.quota) {
                return CardProgress(card, marked, Int.MAX_VALUE, 0, emptySet(), emptySet())
            }
            // Marks beyond the quota still win. With quota 10 and 12 marks, remaining clamps to 0.
            val win = counted.size >= pattern.quota
            return CardProgress(
                card = card,
                marked = marked,
                remaining = (pattern.quota - counted.size).coerceAtLeast(0),
                targetSize = pattern.quota,
                winningCells = if (win) counted else emptySet(),
                winningKeys = if (win) setOf("${card.id}:${pattern.name}:quota") else emptySet(),
                needed = emptySet(),
            )
        }
    }
}
