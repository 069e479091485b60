/*
 * Selection action: writes the choice's key into the shared selectedKey state, which recomposes
 * anything that reads that state.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.runtime.MutableState

import com.ixverix.bingobuddy.model.GameChoice

class GamesScreenSelectAction(private val choice: GameChoice, private val selectedKey: MutableState<String>) : Function0<Unit> {
  override operator fun invoke() {
    selectedKey.value = choice.key
  }
}
