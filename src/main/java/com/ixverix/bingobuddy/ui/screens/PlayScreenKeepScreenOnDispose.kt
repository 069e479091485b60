package com.ixverix.bingobuddy.ui.screens

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

/**
 * Clears keepScreenOn on the view when the effect leaves the composition.
 */
internal class PlayScreenKeepScreenOnDispose(
    private val view: View,
) : DisposableEffectResult {
    /**
     * Always sets false, whatever keepScreenOn held before the effect ran.
     */
    override fun dispose() {
        view.keepScreenOn = false
    }
}
