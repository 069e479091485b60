/*
 * Two RowScope button labels, Clear square and Cancel, both in muted ink and both held as
 * top-level values that are created only once.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ixverix.bingobuddy.ui.theme.BingoColors

private val numberEntryClearSquareLabel: @Composable RowScope.() -> Unit = {
    Text("Clear square", color = BingoColors.inkMuted)
}

private val numberEntryCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = BingoColors.inkMuted)
}
