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
internal object ComposableSingletonsPlayScreenKt {

    // Empty content
    internal val `lambda$92070711`: @Composable () -> Unit = {
    }

    /**
     * The RowScope receiver means this can only be invoked from a RowScope slot. The explicit
     * colour overrides whatever content colour that slot would supply.
     */
    internal val `lambda$_177627561`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = BingoColors.inkMuted,
        )
    }

    // Same body as above, kept as a separate singleton
    internal val `lambda$872241654`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = BingoColors.inkMuted,
        )
    }

    // Snackbar shown for each snackbar message
    internal val `lambda$_1457389517`: @Composable (SnackbarData) -> Unit = { snackbarData ->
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
    internal val `lambda$848042652`: @Composable () -> Unit = {
        Text(
            text = "Clear all marked numbers?",
            color = BingoColors.red,
            fontSize = 24.sp,
            fontFamily = lilitaOne,
        )
    }

    internal val `lambda$_1080548139`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Clear All",
            color = BingoColors.red,
            fontWeight = FontWeight.Bold,
        )
    }

    internal val `lambda$1897911867`: @Composable () -> Unit = {
        Text(
            text = "Start a new game?",
            color = BingoColors.red,
            fontSize = 26.sp,
            fontFamily = lilitaOne,
        )
    }

    /**
     * Muted colour and a smaller 15 sp size keep this option visually below the red 26 sp title
     * above.
     */
    internal val `lambda$_566817330`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Or try a demo game",
            color = BingoColors.inkMuted,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * The icon has no visible label, so contentDescription is the only text screen readers
     * announce for it.
     */
    internal val `lambda$850337382`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MoreVert,
            contentDescription = "More options",
            tint = BingoColors.ink,
        )
    }

    // Menu entry labels
    internal val `lambda$_1609860924`: @Composable () -> Unit = { Text("Add a card to this game") }

    internal val `lambda$_2081858333`: @Composable () -> Unit = { Text("Type in a card") }

    /**
     * The escaped quotes keep the quotation marks in the shown label, rendering as Say "Bingo!" on
     * a win.
     */
    internal val `lambda$1741111554`: @Composable () -> Unit = { Text("Say \"Bingo!\" on a win") }

    internal val `lambda$1269114145`: @Composable () -> Unit = { Text("Vibrate on a win") }

    internal val `lambda$_1137863515`: @Composable () -> Unit = { Text("Start new game") }

    internal val `lambda$_665866106`: @Composable () -> Unit = { Text("Undo last call") }

    internal val `lambda$_164933347`: @Composable () -> Unit = { Text("Undo wild number") }

    internal val `lambda$797116736`: @Composable () -> Unit = { Text("Settings & Terms of Use") }
}
