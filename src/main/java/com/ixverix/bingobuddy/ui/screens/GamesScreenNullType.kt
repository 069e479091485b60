/*
 * Content-type function returning null for every game choice, so all rows share one type.
 */
package com.ixverix.bingobuddy.ui.screens

object GamesScreenNullType : Function1<Any?, Void?> {
  override operator fun invoke(item: Any?) = null
}
