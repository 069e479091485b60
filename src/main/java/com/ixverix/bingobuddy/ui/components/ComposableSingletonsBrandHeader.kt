package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$BrandHeaderKt` {
  /**
   * Both lambdas emit nothing, so any row slot given either one stays empty.
   */
  private var lambda1: @Composable RowScope.() -> Unit = {
  }


  private var lambda2: @Composable RowScope.() -> Unit = {
  }


  val `lambda$_1789328730`: @Composable RowScope.() -> Unit
    @JvmName(name = "getLambda\$_1789328730\$app_release")
    get() = lambda1

  val `lambda$_1606550298`: @Composable RowScope.() -> Unit
    @JvmName(name = "getLambda\$_1606550298\$app_release")
    get() = lambda2
}
