/*
 * Routes a tap on one card to one of two callbacks, chosen by the shared selecting flag.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.runtime.MutableState

import com.ixverix.bingobuddy.model.BingoCard

class CardTapAction(private val toggleSelected: (String) -> Unit, private val card: BingoCard, private val onOpenCard: (String) -> Unit, private val selecting: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The flag is read when tapped, not when built, so one instance follows later mode
        // switches.
        if (selecting.value) toggleSelected(card.id) else onOpenCard(card.id)
    }
}
