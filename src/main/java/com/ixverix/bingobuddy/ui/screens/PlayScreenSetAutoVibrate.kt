/*
 * Wraps viewModel.setAutoVibrate as a Boolean callback and passes each value through unchanged.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.ui.GameViewModel

internal class PlayScreenSetAutoVibrate(
    private val viewModel: GameViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setAutoVibrate(value)
    }
}
