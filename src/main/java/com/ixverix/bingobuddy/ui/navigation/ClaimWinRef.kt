/*
 * Wraps a GameViewModel as a no-argument callback that calls claimWin.
 */
package com.ixverix.bingobuddy.ui.navigation

import com.ixverix.bingobuddy.ui.GameViewModel

class ClaimWinRef(private val receiver: GameViewModel) : () -> Unit {
    override fun invoke() = receiver.claimWin()
}
