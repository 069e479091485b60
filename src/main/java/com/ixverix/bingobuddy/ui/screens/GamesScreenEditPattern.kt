/*
 * Edit action for a custom game: passes the id of that choice's pattern to the onEditPattern
 * callback.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.GameChoice

class GamesScreenEditPattern(private val onEditPattern: Function1<String, Unit>, private val choice: GameChoice.Custom) : Function0<Unit> {
  override operator fun invoke() {
    onEditPattern(choice.pattern.id)
  }
}
