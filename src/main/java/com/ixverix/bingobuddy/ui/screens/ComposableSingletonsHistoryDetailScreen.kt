/*
 * Holds fixed composable lambdas for back and delete icons, plus the title, text and two labels of
 * a delete confirmation. As object fields, each lambda is created once and the same instance is
 * used each time it is read.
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
import com.ixverix.bingobuddy.ui.theme.lilitaOne

object ComposableSingletonsHistoryDetailScreen {

    /**
     * The contentDescription gives screen readers a label, since the icon shows no text of its
     * own.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "Back",
            tint = BingoColors.ink
        )
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.Delete,
            contentDescription = "Delete game",
            tint = BingoColors.ink
        )
    }

    /**
     * The RowScope receiver means this can only be invoked inside a row scope, and the red
     * extra-bold text sets it apart from the muted Keep label.
     */
    internal val deleteConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Delete",
            color = BingoColors.red,
            fontWeight = FontWeight.ExtraBold
        )
    }

    internal val keepLabel: @Composable RowScope.() -> Unit = {
        Text("Keep", color = BingoColors.inkMuted)
    }

    internal val deleteDialogTitle: @Composable () -> Unit = {
        Text(
            "Delete this game?",
            color = BingoColors.red,
            fontFamily = lilitaOne
        )
    }

    internal val deleteDialogText: @Composable () -> Unit = {
        Text("It'll be removed from your history and scoreboard.")
    }
}
