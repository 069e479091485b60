/*
 * Holds a fixed Cancel label as a top-level RowScope composable lambda, built once.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * No fontSize is set, so the size comes from the surrounding text style.
 */
internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Cancel",
        fontFamily = nunito,
        fontWeight = FontWeight.ExtraBold,
        color = BingoColors.inkMuted,
    )
}
