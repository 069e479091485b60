/*
 * Composes one game row for a lazy list. For an index it looks up the GameChoice and derives
 * whether it is the selected choice, the current game in uiState, and a favorite, then renders
 * PatternRow. Three actions sit in the composer's remembered slots and are rebuilt only when their
 * inputs change: selecting writes the choice's key into the shared selectedKey state, toggling
 * calls toggleFavorite on the view model, and editing, offered only for GameChoice.Custom, passes
 * the pattern id to onEditPattern. Because uiState.value is read during composition, a change to
 * currentKey recomposes the row.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.ui.GameUiState
import com.ixverix.bingobuddy.ui.GameViewModel

/** Item content of the game list: one [PatternRow] per [GameChoice]; only custom patterns get an edit action. */
@OptIn(InternalComposeApi::class)
class GamesScreenPatternItem(private val items: List<GameChoice>, private val selected: GameChoice, private val favoriteKeys: Set<String>, private val selectedKey: MutableState<String>, private val viewModel: GameViewModel, private val uiState: State<GameUiState>, private val onEditPattern: Function1<String, Unit>) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  /**
   * Called by the lazy list per visible index; changed holds the caller's knowledge of whether
   * scope and index are unchanged.
   */
  override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    // Compose change flags: bits 1-2 for the scope, bits 4-5 for the index
    var dirty = changed
    // Unknown scope or index state is resolved by asking the composer, setting the same or changed
    // bit for each.
    if (changed and 0b0110 == 0) {
      dirty = dirty or if (composer.changed(scope)) 0b0100 else 0b0010
    }
    if (changed and 0b00110000 == 0) {
      dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
    }
    // The body is skipped only when the masked flags show scope and index unchanged, bit 0 clear
    // and bit 7 set by the caller, and the composer permits skipping.
    if (composer.shouldExecute(dirty and 0b10010011 != 0b10010010, dirty and 0b0001)) {
      if (isTraceInProgress()) {
        traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      }
      val choice = items[index]
      composer.startReplaceGroup(-1319693185)
      sourceInformation(composer, "CN(choice)*245@11694L28,246@11767L40,240@11409L532:GamesScreen.kt#sp7gdj")
      // Keys are compared rather than instances, so a new GameChoice object with the same key
      // still counts as selected.
      val isSelected = choice.key == selected.key
      val isCurrent = choice.key == uiState.value.currentKey
      // favoriteKeys is the set captured at construction; a newer set takes a new instance of this
      // class.
      val favorite = choice.key in favoriteKeys
      sourceInformationMarkerStart(composer, -42562132, "CC(remember):GamesScreen.kt#9igjgp")
      // changed() compares selectedKey by equality while changedInstance() compares choice by
      // identity, so a new choice object rebuilds the action even if its key matches.
      val selectInvalid = composer.changed(selectedKey) or composer.changedInstance(choice)
      var onSelect: Any? = composer.rememberedValue()
      if (selectInvalid || onSelect === Composer.Companion.Empty) {
        GamesScreenSelectAction(choice, selectedKey).also {
          onSelect = it
          composer.updateRememberedValue(it)
        }
      }
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerStart(composer, -42559784, "CC(remember):GamesScreen.kt#9igjgp")
      // The favorite action is rebuilt when a different view model or choice instance arrives.
      val favoriteInvalid = composer.changedInstance(viewModel) or composer.changedInstance(choice)
      var onToggleFavorite: Any? = composer.rememberedValue()
      if (favoriteInvalid || onToggleFavorite === Composer.Companion.Empty) {
        GamesScreenToggleFavorite(viewModel, choice).also {
          onToggleFavorite = it
          composer.updateRememberedValue(it)
        }
      }
      sourceInformationMarkerEnd(composer)
      // Non-custom choices leave onEdit null, so PatternRow receives no edit callback for them.
      val custom = choice as? GameChoice.Custom
      var onEdit: Function0<Unit>? = null
      // Each branch opens a group under its own key, so a row switching between custom and
      // non-custom does not reuse the other branch's remembered edit action.
      if (custom == null) {
        composer.startReplaceGroup(-1319247035)
      } else {
        composer.startReplaceGroup(-1319247034)
        sourceInformation(composer, "*247@11885L31")
        sourceInformationMarkerStart(composer, -1672843695, "CC(remember):GamesScreen.kt#9igjgp")
        // Rebuilt when onEditPattern changes by equality or a different Custom instance arrives.
        val editInvalid = composer.changed(onEditPattern) or composer.changedInstance(custom)
        var editRemembered: Any? = composer.rememberedValue()
        if (editInvalid || editRemembered === Composer.Companion.Empty) {
          GamesScreenEditPattern(onEditPattern, custom).also {
            editRemembered = it
            composer.updateRememberedValue(it)
          }
        }
        // The slot holds the GamesScreenEditPattern created above or on an earlier pass, so the
        // cast holds.
        onEdit = editRemembered as Function0<Unit>
        sourceInformationMarkerEnd(composer)
      }
      // Closes whichever branch group was opened; each branch opens exactly one.
      composer.endReplaceGroup()
      // Both remembered slots hold the action instances created above, so the Function0 casts
      // hold.
      PatternRow(choice, isSelected, isCurrent, favorite, onSelect as Function0<Unit>, onToggleFavorite as Function0<Unit>, onEdit, composer, 0)
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Neither input changed and skipping is allowed, so the row's previous output is kept.
      composer.skipToGroupEnd()
    }
  }
}

/** [PatternRow] with an explicit composer: composes it on [composer]. */
@Suppress("UNCHECKED_CAST")
private fun PatternRow(choice: GameChoice, isSelected: Boolean, isCurrent: Boolean, isFavorite: Boolean, onClick: () -> Unit, onToggleFavorite: () -> Unit, onEdit: (() -> Unit)?, composer: Composer, changed: Int) {
  // Wraps the composable PatternRow in a lambda and calls it as a function of composer and change
  // flags.
  val content: @Composable () -> Unit = { PatternRow(choice, isSelected, isCurrent, isFavorite, onClick, onToggleFavorite, onEdit) }
  (content as (Composer, Int) -> Unit)(composer, changed)
}
