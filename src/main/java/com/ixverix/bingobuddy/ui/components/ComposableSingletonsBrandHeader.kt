/*
 * Provides two empty composable row lambdas for an actions slot that must be filled but should
 * draw nothing. Each getter returns its stored instance.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ComposableSingletonsBrandHeader {
  private var lambda1: @Composable RowScope.() -> Unit = {
  }


  private var lambda2: @Composable RowScope.() -> Unit = {
  }


  val emptyTopAreaActions: @Composable RowScope.() -> Unit
    get() = lambda1

  val emptyHeaderActions: @Composable RowScope.() -> Unit
    get() = lambda2
}
