package com.ixverix.bingobuddy.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.ixverix.bingobuddy.ui.GameViewModel

class ScanScreenDisposable (
    private val viewModel: GameViewModel,

    ) : DisposableEffectResult {

    /**
     * Clears the scan pack game and the last scan's result when this effect leaves composition.
     */
    override fun dispose() {
        viewModel.setScanPackGame(null)
        viewModel.resetScan()
    }
}
