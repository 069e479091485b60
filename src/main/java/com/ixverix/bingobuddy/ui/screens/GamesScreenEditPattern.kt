package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.GameChoice

/**
 * Asks to edit a custom choice, identified by its pattern id.
 */
class GamesScreenEditPattern(private val onEditPattern: Function1<String, Unit>, private val c: GameChoice.Custom) : Function0<Unit> {
  override operator fun invoke() {
    onEditPattern(c.pattern.id)
  }
}
