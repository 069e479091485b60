/*
 * Favorite action: calls toggleFavorite on the view model with the captured choice's key, so the
 * choice is identified by key alone.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.ui.GameViewModel

class GamesScreenToggleFavorite(private val viewModel: GameViewModel, private val choice: GameChoice) : Function0<Unit> {
  override operator fun invoke() {
    viewModel.toggleFavorite(choice.key)
  }
}
