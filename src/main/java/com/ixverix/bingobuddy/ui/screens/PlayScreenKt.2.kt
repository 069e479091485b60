package com.ixverix.bingobuddy.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ixverix.bingobuddy.ui.GameUiState

// Callbacks used by the play menu, and the reader for the play screen state.

// Closes the menu, then runs the chosen action.
private fun playMenuCloseThen(action: () -> Unit, state: MutableState<Boolean>) {
    // Cleared before the action runs, so the menu stays closed even if the action throws.
    setPlayMenuFlag(state, false)
    action()
}

private fun playMenuToggleFirst(onChange: (Boolean) -> Unit, current: Boolean) {
    // Sends the inverse of current, so callers must pass the latest value.
    onChange(!current)
}

private fun playMenuToggleSecond(onChange: (Boolean) -> Unit, current: Boolean) {
    onChange(!current)
}

// Closes the menu, then runs the chosen action.
private fun playMenuCloseThenSecond(action: () -> Unit, state: MutableState<Boolean>) {
    setPlayMenuFlag(state, false)
    action()
}

private fun playScreenState(state: State<GameUiState>): GameUiState = state.value
