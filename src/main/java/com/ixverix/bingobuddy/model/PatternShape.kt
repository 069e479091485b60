package com.ixverix.bingobuddy.model

/**
 * A pattern drawn on a 5×5 grid.
 *
 * Columns run left to right, rows top to bottom — the way the picture looks, so you
 * type a letter the way you'd read it out. `X` marks a ball that is needed; any other
 * character marks a space that is not.
 *
 * The padding at the edges is real information and must be kept: `"X...."` (needs the
 * ball in the top-left) is a different game from `"....X"` (the top-right). Strip the
 * dots and the meaning changes silently. Use [anywhere] when there is no corner to pin.
 *
 * Grids larger than 5×5 produce no variants.
 */
class PatternShape(private val variation: ShapeVariation, private val rows: List<String>) {

    /**
     * Built once on first read; a single X slid and turned yields up to 100 candidates.
     */
    val variants: List<Set<Int>> by lazy { build() }

    private fun build(): List<Set<Int>> {
        val grids = rows.map { line -> line.map { it == 'X' } }
        val turns = if (variation.rotates) {
            generateSequence(grids) { rotate(it) }.take(4).toList()
        } else listOf(grids)

        // Keeps first-seen order and drops repeats, such as a plus sign that looks the same after
        // every turn.
        val out = LinkedHashSet<Set<Int>>()
        for (grid in turns) {
            val h = grid.size; val w = grid.firstOrNull()?.size ?: 0
            if (h == 0 || w == 0 || h > SIZE || w > SIZE) continue
            val slides = if (variation.shifts) {
                (0..SIZE - h).flatMap { dr -> (0..SIZE - w).map { dc -> dr to dc } }
            } else listOf(0 to 0)
            for ((dr, dc) in slides) {
                val holes = buildSet {
                    for (r in 0 until h) for (c in 0 until w) {
                        // Cell index is row * 5 + column, 0 to 24; the X in "....X" gives 4.
                        if (grid[r][c]) add((r + dr) * SIZE + (c + dc))
                    }
                }
                // A grid with no X adds nothing, so it has no variants.
                if (holes.isNotEmpty()) out += holes
            }
        }
        return out.toList()
    }

    /** Clockwise quarter turn. */
    private fun rotate(grid: List<List<Boolean>>): List<List<Boolean>> {
        val h = grid.size; val w = grid.first().size
        // Width and height swap, so a one-row, three-wide line turns into a three-tall column.
        return List(w) { c -> List(h) { r -> grid[h - 1 - r][c] } }
    }

    private companion object { const val SIZE = 5 }
}
