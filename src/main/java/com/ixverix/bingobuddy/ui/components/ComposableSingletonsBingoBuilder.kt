/*
 * Holds three fixed composable lambdas for a bingo-builder dialog and exposes them through
 * read-only getters. One draws a muted "Cancel" label inside a row, one draws a large red title in
 * the display font, and one, run inside animated content, stacks a bingo's title above its rule.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.model.MultiBingo
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

object ComposableSingletonsBingoBuilder {
  private var lambda1: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel", color = BingoColors.inkMuted)
  }


  private var lambda2: @Composable () -> Unit = {
    Text(text = "Bingo Builder", color = BingoColors.red, fontSize = 26.sp, fontFamily = lilitaOne)
  }


  /**
   * The MultiBingo passed in by the animated content arrives as it, and its title is drawn at 20sp
   * above its rule at 13sp, both aligned to the top start.
   */
  private var lambda3: @Composable AnimatedContentScope.(MultiBingo) -> Unit = {
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      Text(text = it.title, color = BingoColors.red, fontSize = 20.sp, fontFamily = lilitaOne)
      Text(text = it.rule, color = BingoColors.inkMuted, fontSize = 13.sp, fontFamily = nunito)
    }
  }


  /**
   * Each getter returns its stored private lambda, which nothing here reassigns, so every read
   * yields the same instance.
   */
  val cancelLabel: @Composable RowScope.() -> Unit
    get() = lambda1

  val dialogTitle: @Composable () -> Unit
    get() = lambda2

  val titleAndRule: @Composable AnimatedContentScope.(MultiBingo) -> Unit
    get() = lambda3
}
