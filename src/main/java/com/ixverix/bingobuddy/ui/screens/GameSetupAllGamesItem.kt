/*
 * Draws the row for the choice at index, marking it selected when its key equals selectedKey, and
 * forwards clicks to onPick with that choice.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ixverix.bingobuddy.model.GameChoice

class GameSetupAllGamesItem(
    private val items: List<GameChoice>,
    private val selectedKey: String?,
    private val onPick: (GameChoice) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val choice = items[index]
        val isSelected = choice.key == selectedKey
        // Keyed on onPick and choice, so recompositions reuse one click lambda until either
        // changes.
        val onClick = remember(onPick, choice) { { onPick(choice) } }
        ChoiceRow(choice, isSelected, onClick)
    }
}
