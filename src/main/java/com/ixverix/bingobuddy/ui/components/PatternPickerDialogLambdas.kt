/*
 * Cancel, title and see-all slot contents for changing the game pattern. They are top-level
 * lambdas reused across recompositions, and the title matches the called-number title's font and
 * size.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne

private val patternCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = BingoColors.inkMuted)
}

private val patternTitle: @Composable () -> Unit = {
    Text(
        "Change pattern",
        color = BingoColors.red,
        fontSize = 26.sp,
        fontFamily = lilitaOne
    )
}

/**
 * Bold red text sets this label apart from the muted Cancel label.
 */
private val patternSeeAllLabel: @Composable RowScope.() -> Unit = {
    Text(
        "See all games by category",
        color = BingoColors.red,
        fontWeight = FontWeight.Bold
    )
}
