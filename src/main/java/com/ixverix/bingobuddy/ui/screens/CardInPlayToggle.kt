/*
 * Forwards each in-play Boolean to the view model's setInPlay, tagged with the bound card's id.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.ui.GameViewModel

class CardInPlayToggle(private val viewModel: GameViewModel, private val card: BingoCard) : (Boolean) -> Unit {
    override fun invoke(inPlay: Boolean) {
        viewModel.setInPlay(card.id, inPlay)
    }
}
