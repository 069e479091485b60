/*
 * Effect cleanup: when the effect leaves composition or restarts, it calls cancelContinueGame on
 * the view model.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.ixverix.bingobuddy.ui.GameViewModel

class GamesScreenDisposable(private val viewModel: GameViewModel) : DisposableEffectResult {
  override fun dispose() {
    viewModel.cancelContinueGame()
  }
}
