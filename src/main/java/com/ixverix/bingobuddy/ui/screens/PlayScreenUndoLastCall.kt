/*
 * No-argument callback: every invocation calls undoLastCall on the same held view model.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.ui.GameViewModel

/**
 * Bound callback for [GameViewModel.undoLastCall].
 */
internal class PlayScreenUndoLastCall(
    private val viewModel: GameViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.undoLastCall()
    }
}
