/*
 * No-argument callback: every invocation calls undoWildMark on the held view model.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.ui.GameViewModel

internal class PlayScreenUndoWildMark(
    private val viewModel: GameViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.undoWildMark()
    }
}
