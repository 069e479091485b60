/*
 * Click action that passes the captured chip's key to the onSelect callback.
 */
package com.ixverix.bingobuddy.ui.screens

class CategoryChipSelect(private val onSelect: (String?) -> Unit, private val chip: ChipSpec) : Function0<Unit> {
  override operator fun invoke() {
    onSelect(chip.key)
  }
}
