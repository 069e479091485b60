/*
 * Composes one category chip for a lazy list. For an index it looks up the ChipSpec in items,
 * marks it selected when its key equals selectedKey, and renders CategoryChip with a click action.
 * That action is a CategoryChipSelect held in the composer's remembered slot and rebuilt only when
 * onSelect or the chip reports a change, so an unchanged chip reuses the same action across
 * recompositions. The private CategoryChip overload lets this non-composable code compose the chip
 * on a given composer.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Item content of the category chip list: one [CategoryChip] per [ChipSpec]. */
@OptIn(InternalComposeApi::class)
class CategoryChipsItem(private val items: List<ChipSpec>, private val selectedKey: String?, private val onSelect: Function1<String?, Unit>) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  /**
   * changed carries what the caller already knows about scope and index; zero bits in a field mean
   * unknown.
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
    // With no caller knowledge the composer is asked: 0b0100 records a changed scope, 0b0010 an
    // unchanged one; the index check below does the same with 0b00100000 and 0b00010000.
    if (changed and 0b0110 == 0) {
      dirty = dirty or if (composer.changed(scope)) 0b0100 else 0b0010
    }
    if (changed and 0b00110000 == 0) {
      dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
    }
    // Skipping is requested only when the masked flags equal 0b10010010; with changed = 0 and both
    // arguments unchanged, dirty = 0b00010010, which differs in bit 7, so the body runs.
    if (composer.shouldExecute(dirty and 0b10010011 != 0b10010010, dirty and 0b0001)) {
      if (isTraceInProgress()) {
        traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      }
      // index must lie within items, the list captured when this item content was built.
      val chip = items[index]
      composer.startReplaceGroup(222029920)
      sourceInformation(composer, "CN(chip)*338@15431L22,338@15366L88:GamesScreen.kt#sp7gdj")
      val selected = selectedKey == chip.key
      sourceInformationMarkerStart(composer, -408477727, "CC(remember):GamesScreen.kt#9igjgp")
      // Non-short-circuit or keeps both changed() checks running on every pass, so the composer
      // sees the same sequence of checks each time.
      val invalid = composer.changed(onSelect) or composer.changed(chip)
      var onClick: Any? = composer.rememberedValue()
      // Empty means this slot holds nothing yet, as on first composition.
      if (invalid || onClick === Composer.Companion.Empty) {
        CategoryChipSelect(onSelect, chip).also {
          onClick = it
          composer.updateRememberedValue(it)
        }
      }
      sourceInformationMarkerEnd(composer)
      // onClick is the action just stored or the one stored here earlier, so the cast to Function0
      // holds.
      CategoryChip(chip, selected, onClick as Function0<Unit>, composer, 0)
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Nothing to redo, so the previous output for this group is kept.
      composer.skipToGroupEnd()
    }
  }
}

/** [CategoryChip] with an explicit composer: composes it on [composer]. */
@Suppress("UNCHECKED_CAST")
private fun CategoryChip(chip: ChipSpec, isOn: Boolean, onClick: () -> Unit, composer: Composer, changed: Int) {
  // Wraps the composable CategoryChip in a lambda and calls it as a function of composer and
  // change flags.
  val content: @Composable () -> Unit = { CategoryChip(chip, isOn, onClick) }
  (content as (Composer, Int) -> Unit)(composer, changed)
}
