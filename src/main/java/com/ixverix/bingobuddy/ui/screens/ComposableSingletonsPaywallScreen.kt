/*
 * Holds fixed composable lambdas for the paywall screen as fields of one object: a red, extra-bold
 * Privacy Policy label and a busy row that pairs a small spinner with a status line. Both use the
 * nunito font and theme colors and take no parameters, so one instance of each is reused wherever
 * it is passed.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

// Static composable lambdas shared by the paywall screen.
internal object ComposableSingletonsPaywallScreen {
  /**
   * The RowScope receiver fits the content slot of Material3 buttons, though the body does not use
   * the scope.
   */
  val privacyPolicyLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Privacy Policy",
      color = BingoColors.red,
      fontSize = 13.sp,
      fontWeight = FontWeight.ExtraBold,
      fontFamily = nunito,
    )
  }

  // Busy indicator row shown while a purchase is in progress.
  val busyIndicator: @Composable () -> Unit = @Composable {
        // Start arrangement keeps the spinner and text together at the leading edge, and vertical
        // centering lines up their differing heights.
        Row(
          modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // No progress value is passed, so the indicator is indeterminate and keeps spinning for
          // as long as it is shown.
          CircularProgressIndicator(modifier = Modifier.size(18.dp), color = BingoColors.red,
            strokeWidth = 2.dp,
          )
          Spacer(modifier = Modifier.width(10.dp))
          // The message ends in a single ellipsis character rather than three separate dots.
          Text(
            text = "One moment…",
            color = BingoColors.ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = nunito,
          )
        }
      }
}
