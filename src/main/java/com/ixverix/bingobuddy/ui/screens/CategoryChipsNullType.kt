/*
 * Content-type function that returns null for every item, so all chips share one type.
 */
package com.ixverix.bingobuddy.ui.screens

object CategoryChipsNullType : Function1<Any?, Void?> {
  override operator fun invoke(item: Any?) = null
}
