/*
 * Holds fixed composable content for the bingo win screen: a close icon and a bold red "Keep
 * Playing" label. Each is stored once in the object, so every read returns the same lambda.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

// Shared composable content used by the bingo win screen.
internal object ComposableSingletonsBingoWinScreen {
    /**
     * No tint is given, so the icon takes the content color of wherever it is placed.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Close and keep playing",
        )
    }

    /**
     * The RowScope receiver means this label only fits Row-shaped slots, such as button content.
     */
    internal val keepPlayingLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Keep Playing",
            color = BingoColors.red,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = nunito,
        )
    }
}
