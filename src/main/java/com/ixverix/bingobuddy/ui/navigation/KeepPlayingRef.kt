/*
 * Wraps a GameViewModel as a no-argument callback that calls keepPlaying.
 */
package com.ixverix.bingobuddy.ui.navigation

import com.ixverix.bingobuddy.ui.GameViewModel

class KeepPlayingRef(private val receiver: GameViewModel) : () -> Unit {
    override fun invoke() = receiver.keepPlaying()
}
