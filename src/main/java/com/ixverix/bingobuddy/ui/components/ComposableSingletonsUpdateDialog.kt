/*
 * Holds two fixed button labels as top-level composable lambdas with a RowScope receiver, so each
 * is built once and fits any Row-scoped content slot.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * Red theme colour, unlike the muted Later label, marks this as the main choice.
 */
internal val openDownloadPageLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Open the download page",
        fontFamily = nunito,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 15.sp,
        color = BingoColors.red,
    )
}

/**
 * Same 15 sp ExtraBold Nunito, but in muted ink.
 */
internal val laterLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Later",
        fontFamily = nunito,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 15.sp,
        color = BingoColors.inkMuted,
    )
}
