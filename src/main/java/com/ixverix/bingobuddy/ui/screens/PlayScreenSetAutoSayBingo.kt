/*
 * Wraps viewModel.setAutoSayBingo as a Boolean callback and passes each value through unchanged.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.ui.GameViewModel

internal class PlayScreenSetAutoSayBingo(
    private val viewModel: GameViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setAutoSayBingo(value)
    }
}
