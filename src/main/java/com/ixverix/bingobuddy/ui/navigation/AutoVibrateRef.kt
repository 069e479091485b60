/*
 * Wraps a GameViewModel as a Boolean callback forwarding to setAutoVibrate.
 */
package com.ixverix.bingobuddy.ui.navigation

import com.ixverix.bingobuddy.ui.GameViewModel

class AutoVibrateRef(private val receiver: GameViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = receiver.setAutoVibrate(enabled)
}
