/*
 * Wraps a view model as a one-argument function that passes a Boolean on to setAutoSayBingo.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.ui.GameViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to GameViewModel.setAutoSayBingo.
internal class SettingsAutoSayBingoReference(
    viewModel: Any,
) : FunctionReferenceImpl(
        1,
        viewModel,
        GameViewModel::class.java,
        "setAutoSayBingo",
        "setAutoSayBingo(Z)V",
        0,
    ),
    Function1<Boolean, Any?> {
    /**
     * The receiver is typed Any, so a non-GameViewModel fails only here, with ClassCastException.
     */
    override fun invoke(enabled: Boolean) {
        (this.receiver as GameViewModel).setAutoSayBingo(enabled)
    }
}
