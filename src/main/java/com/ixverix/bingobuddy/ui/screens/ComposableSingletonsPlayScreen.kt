/*
 * Holds fixed composable content for the play screen: dialog titles and button labels, an
 * overflow-menu icon, menu entry texts and a styled snackbar. Each lambda is a val created once
 * with the object, so callers passing it get the same instance on every recomposition. Colors come
 * from BingoColors and the dialog titles use the lilitaOne font. No state is shared, and the
 * members can be used in any order.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne

/**
 * Composable lambdas of the play screen that capture nothing, kept as shared singletons.
 */
internal object ComposableSingletonsPlayScreen {

    // Empty content
    internal val emptyContent: @Composable () -> Unit = {
    }

    /**
     * The RowScope receiver lets this run only inside a Row content slot, such as a Material3
     * button's content. The inkMuted color marks it as the secondary choice.
     */
    internal val newGameCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = BingoColors.inkMuted,
        )
    }

    // Same body as above, kept as a separate singleton
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = BingoColors.inkMuted,
        )
    }

    // Snackbar shown for each snackbar message
    internal val snackbar: @Composable (SnackbarData) -> Unit = { snackbarData ->
        Snackbar(
            snackbarData = snackbarData,
            shape = RoundedCornerShape(16.dp),
            containerColor = BingoColors.ink,
            contentColor = BingoColors.cream,
            actionColor = BingoColors.amberGlow,
        )
    }

    /**
     * This title and the Clear All label share BingoColors.red. Changing one alone breaks the
     * match between prompt and action.
     */
    internal val clearAllTitle: @Composable () -> Unit = {
        Text(
            text = "Clear all marked numbers?",
            color = BingoColors.red,
            fontSize = 24.sp,
            fontFamily = lilitaOne,
        )
    }

    /**
     * Bold weight sets it apart from the muted Cancel labels. It repeats BingoColors.red from
     * clearAllTitle, so the two must change together.
     */
    internal val clearAllLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Clear All",
            color = BingoColors.red,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * This title matches clearAllTitle's red and lilitaOne but uses 26.sp instead of 24.sp, so it
     * renders slightly larger.
     */
    internal val newGameTitle: @Composable () -> Unit = {
        Text(
            text = "Start a new game?",
            color = BingoColors.red,
            fontSize = 26.sp,
            fontFamily = lilitaOne,
        )
    }

    /**
     * The RowScope receiver limits it to Row content slots. Its 15.sp bold muted text reads as a
     * lesser option than the main action.
     */
    internal val demoGameLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Or try a demo game",
            color = BingoColors.inkMuted,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Accessibility services read "More options" aloud for this icon. The ink tint replaces the
     * default content color.
     */
    internal val moreOptionsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MoreVert,
            contentDescription = "More options",
            tint = BingoColors.ink,
        )
    }

    // Menu entry labels
    internal val addCardLabel: @Composable () -> Unit = { Text("Add a card to this game") }

    /**
     * None of these labels sets a color, so they take their color from the enclosing slot's
     * content color.
     */
    internal val typeCardLabel: @Composable () -> Unit = { Text("Type in a card") }

    /**
     * The escaped quotes render as Say "Bingo!" on a win.
     */
    internal val sayBingoLabel: @Composable () -> Unit = { Text("Say \"Bingo!\" on a win") }

    internal val vibrateLabel: @Composable () -> Unit = { Text("Vibrate on a win") }

    internal val startNewGameLabel: @Composable () -> Unit = { Text("Start new game") }

    internal val undoLastCallLabel: @Composable () -> Unit = { Text("Undo last call") }

    internal val undoWildNumberLabel: @Composable () -> Unit = { Text("Undo wild number") }

    /**
     * The ampersand is literal text, shown as written.
     */
    internal val settingsLabel: @Composable () -> Unit = { Text("Settings & Terms of Use") }
}
