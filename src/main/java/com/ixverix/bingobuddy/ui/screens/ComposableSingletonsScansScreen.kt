/*
 * Holds fixed pieces of Compose UI for the scans screen as lambdas stored in one object. Each is
 * built once and the same instance is passed every time the screen recomposes. Button labels take
 * a RowScope receiver, so they can only run as content of a row-based slot such as a Material3
 * Button. Grid pieces take LazyGridItemScope and belong inside a lazy grid item, while the
 * receiverless ones fit plain composable slots. Dialog titles share one style (red, 26sp,
 * lilitaOne), and none of the lambdas reads parameters or state.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Keyboard
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/** Shared, state-free composable lambdas used by the scans screen. */
internal object ComposableSingletonsScansScreen {
  /**
   * The icon gets a null content description, so accessibility services skip it and the "Type In"
   * text alone names the button. The 8dp spacer separates icon from text.
   */
  internal val typeInLabel : @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Keyboard, null, Modifier, BingoColors.red)
        Spacer(Modifier.width(8.dp))
        Text("Type In", color = BingoColors.red, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
    }

  /**
   * Unlike the Type In label, the icon is narrowed to 20dp width and the text is one step smaller
   * at 15sp instead of 16sp.
   */
  internal val deleteAllLabel : @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.DeleteOutline, null, Modifier.width(20.dp), BingoColors.red)
        Spacer(Modifier.width(8.dp))
        Text("Delete All", color = BingoColors.red, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

  /**
   * Several Cancel labels below draw identical muted text but are separate values, so restyling
   * one changes only that label.
   */
  internal val cancelDeletePackLabel : @Composable RowScope.() -> Unit = {
        Text("Cancel", color = BingoColors.inkMuted)
    }

  /**
   * Same text and style as deleteOldPackConfirmLabel, yet kept as its own value, so the two can
   * diverge independently.
   */
  internal val deletePackConfirmLabel : @Composable RowScope.() -> Unit = {
        Text("Delete Pack", color = BingoColors.red, fontWeight = FontWeight.ExtraBold)
    }

  internal val cancelMoveLabel : @Composable RowScope.() -> Unit = {
        Text("Cancel", color = BingoColors.inkMuted)
    }

  internal val deletePackCardsLabel : @Composable RowScope.() -> Unit = {
        Text("Delete Pack Cards", color = BingoColors.red, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

  internal val cancelDeleteGameLabel : @Composable RowScope.() -> Unit = {
        Text("Cancel", color = BingoColors.inkMuted)
    }

  internal val deleteGameConfirmLabel : @Composable RowScope.() -> Unit = {
        Text("Delete Game", color = BingoColors.red, fontWeight = FontWeight.ExtraBold)
    }

  internal val moveDialogTitle : @Composable () -> Unit = @Composable {
        // With no receiver this title can be passed to any plain composable parameter, unlike the
        // RowScope labels.
        Text("Move to which game?", color = BingoColors.red, fontSize = 26.sp, fontFamily = lilitaOne)
    }

  /**
   * playGameLabel and playPackLabel draw the same red 15sp ExtraBold "Play" and differ only by
   * name.
   */
  internal val playGameLabel : @Composable RowScope.() -> Unit = {
        Text("Play", color = BingoColors.red, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
    }

  internal val playPackLabel : @Composable RowScope.() -> Unit = {
        Text("Play", color = BingoColors.red, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
    }

  internal val playOldPackIcon : @Composable () -> Unit = @Composable {
        // Unlike the labeled buttons, this icon carries a content description, because the lambda
        // draws no text and the description is what screen readers announce.
        Icon(Icons.Rounded.PlayArrow, "Play this pack", Modifier, BingoColors.red)
    }

  internal val deleteOldPackIcon : @Composable () -> Unit = @Composable {
        Icon(Icons.Rounded.DeleteOutline, "Delete this pack", Modifier, BingoColors.red)
    }

  internal val singleCardsHeader : @Composable LazyGridItemScope.() -> Unit = @Composable {
        // The heading semantics flag lets screen-reader users jump to this title by heading
        // navigation. The 6dp top padding sets it off from the grid items above it.
        Text("Single cards", Modifier.padding(top = 6.dp).semantics() {heading()}, color = BingoColors.ink,
            fontSize = 22.sp, fontFamily = lilitaOne)
    }

  internal val bottomSpacer : @Composable LazyGridItemScope.() -> Unit = @Composable {
        // Adds 80dp of empty height as a grid item, extending the scrollable content past the last
        // real item.
        Spacer(Modifier.height(80.dp))
    }

  internal val emptyMessage : @Composable LazyGridItemScope.() -> Unit = @Composable {
        // fillMaxWidth makes the text span the whole item, so TextAlign.Center centers each
        // wrapped line across it. The 12dp side padding keeps those lines off the edges, and 48dp
        // above pushes the message down.
        Text("No cards yet. Scan your first bingo card and it'll show up here, ready for the next game.",
            Modifier.fillMaxWidth().padding(top = 48.dp, end = 12.dp,
                start = 12.dp), color = BingoColors.inkMuted, fontSize = 16.sp,
            fontFamily = nunito, textAlign = TextAlign.Center)
    }

  /**
   * Emits no UI at all, so whatever slot receives it renders empty.
   */
  internal val emptyMoveConfirmButton : @Composable () -> Unit = @Composable {
    }

  internal val deleteAllDialogTitle : @Composable () -> Unit = @Composable {
        Text("Delete all cards?", color = BingoColors.red, fontSize = 26.sp, fontFamily = lilitaOne)
    }

  internal val deleteAllConfirmLabel : @Composable RowScope.() -> Unit = {
        Text("Delete All", color = BingoColors.red, fontWeight = FontWeight.ExtraBold)
    }

  internal val cancelDeleteAllLabel : @Composable RowScope.() -> Unit = {
        Text("Cancel", color = BingoColors.inkMuted)
    }

  /**
   * Like emptyMoveConfirmButton, this draws nothing.
   */
  internal val emptyChooserConfirmButton : @Composable () -> Unit = @Composable {
    }

  internal val cancelChooserLabel : @Composable RowScope.() -> Unit = {
        Text("Cancel", color = BingoColors.inkMuted)
    }

  internal val scanChooserTitle : @Composable () -> Unit = @Composable {
        Text("Scan Cards", color = BingoColors.red, fontSize = 26.sp, fontFamily = lilitaOne)
    }

  internal val deleteOldPackDialogTitle : @Composable () -> Unit = @Composable {
        Text("Delete this pack?", color = BingoColors.red, fontSize = 26.sp, fontFamily = lilitaOne)
    }

  internal val deleteOldPackConfirmLabel : @Composable RowScope.() -> Unit = {
        Text("Delete Pack", color = BingoColors.red, fontWeight = FontWeight.ExtraBold)
    }

  internal val cancelDeleteOldPackLabel : @Composable RowScope.() -> Unit = {
        Text("Cancel", color = BingoColors.inkMuted)
    }

  /**
   * Differs from deleteOldPackDialogTitle only in wording, "your" instead of "this"; size, color
   * and font match.
   */
  internal val deletePackDialogTitle : @Composable () -> Unit = @Composable {
        Text("Delete your pack?", color = BingoColors.red, fontSize = 26.sp, fontFamily = lilitaOne)
    }
}
