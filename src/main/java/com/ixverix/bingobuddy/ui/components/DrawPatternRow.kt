package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixverix.bingobuddy.ui.theme.BingoColors

/**
 * Full-width clickable row on a paper fill with an amber border and
 * 20.dp round corners; tapping it invokes [onClick].
 */
@Composable
fun DrawPatternRow(
    onClick: () -> Unit,
) {
    // The Surface supplies the fill and border. With onClick it handles taps and the press ripple;
    // nothing is drawn inside.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(20.dp),
        color = BingoColors.paper,
        border = BorderStroke(1.5.dp, BingoColors.amber),
        modifier = Modifier.fillMaxWidth(),
    ) {
    }
}
