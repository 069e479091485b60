/*
 * Draws the grid cell at index i: it looks up the card, checks its id against the shared
 * inPlayIds, builds its two callbacks and passes them with the selection flags to CardTile.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.ui.GameViewModel

class OldPackCardsItem(private val items: List<BingoCard>, private val viewModel: GameViewModel, private val onOpenCard: (String) -> Unit, private val state: State<ScansUiState>, private val toggleSelected: (String) -> Unit, private val selecting: MutableState<Boolean>, private val selected: MutableState<Set<String>>) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val card = items[i]
        // Reading state.value here makes the cell recompose when the in-play set changes.
        val inPlay = state.value.inPlayIds.contains(card.id)
        val onToggleInPlay = remember(viewModel, card) { CardInPlayToggle(viewModel, card) }
        // Remembered per card so recomposition reuses the same callback, while selecting is read
        // only when tapped.
        val onTap = remember(card, onOpenCard) { CardTapAction(toggleSelected, card, onOpenCard, selecting) }
        CardTile(card, inPlay, onToggleInPlay, onTap, selecting.value, selected.value.contains(card.id))
    }
}
