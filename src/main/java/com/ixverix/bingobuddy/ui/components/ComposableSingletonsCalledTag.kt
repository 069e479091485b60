/*
 * Provides one composable lambda, run inside animated content, that draws its string argument as
 * large red display text. The getter returns the same stored instance on every read.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne

object ComposableSingletonsCalledTag {
  /**
   * A 50sp line height on 46sp text keeps wrapped lines close together.
   */
  private var lambda1: @Composable AnimatedContentScope.(String) -> Unit = { text ->
    Text(text = text, color = BingoColors.red, fontSize = 46.sp, fontFamily = lilitaOne,
        lineHeight = 50.sp)
  }


  val calledText: @Composable AnimatedContentScope.(String) -> Unit
    get() = lambda1
}
