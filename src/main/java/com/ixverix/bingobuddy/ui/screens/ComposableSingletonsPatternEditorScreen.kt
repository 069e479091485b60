/*
 * Holds fixed icon and text composable lambdas for the pattern editor as fields of one object, so
 * each is built once and the same instance is reused wherever it is passed. None takes parameters,
 * and they read only theme colors and weights, so they can fill any slot whose lambda type
 * matches.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.ixverix.bingobuddy.ui.theme.BingoColors

// Static composable lambdas shared by the pattern editor screen.
internal object ComposableSingletonsPatternEditorScreen {
  /**
   * The "Back" content description is what accessibility services announce, since the icon shows
   * no text of its own.
   */
  val backIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back", tint = BingoColors.ink)
      }

  val deletePatternIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = "Delete pattern", tint = BingoColors.ink)
      }

  val patternNameLabel: @Composable () -> Unit = @Composable {
        Text(
          "Pattern name"
        )
      }

  val patternNamePlaceholder: @Composable () -> Unit = @Composable {
        Text(
          "e.g. Hall Special"
        )
      }

  /**
   * The RowScope receiver matches the content slot type of Material3 buttons such as TextButton,
   * though the body never uses the scope.
   */
  val fillLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Fill",
      color = BingoColors.red,
      fontWeight = FontWeight.ExtraBold,
    )
  }

  val deleteLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Delete",
      color = BingoColors.red,
      fontWeight = FontWeight.ExtraBold,
    )
  }

  /**
   * Cancel uses the ink color at normal weight, so it reads as the secondary choice beside the
   * red, extra-bold Fill and Delete labels.
   */
  val cancelLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Cancel",
      color = BingoColors.ink,
    )
  }

  /**
   * Explains what deleting touches, namely the pattern list and favorites, and states that History
   * keeps past games.
   */
  val deleteDialogText: @Composable () -> Unit = @Composable {
        Text(
          "It will be removed from your patterns and favorites. Past games in History stay."
        )
      }
}
