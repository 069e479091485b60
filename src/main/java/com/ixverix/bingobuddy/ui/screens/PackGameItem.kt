/*
 * Draws one game chip in a lazy list. The chip shows the game number from items and that game's
 * count from counts. It is highlighted when the game equals selected, and taps go to onSelect.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PackGameItem(
    private val items: List<Int>,
    private val counts: Map<Int, Int>,
    private val selected: Int?,
    private val enabled: Boolean,
    private val onSelect: (Int) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
            val g = items[index]
            // A game with no entry in counts shows 0, for example "Game 3 · 0".
            val used = counts[g] ?: 0
            SaveChip(
                label = "Game $g · $used",
                selected = selected == g,
                enabled = enabled,
                onClick = { onSelect(g) },
            )
    }
}
