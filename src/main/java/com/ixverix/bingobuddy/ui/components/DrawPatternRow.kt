/*
 * Draws one tappable row: a paper Surface with an amber border passes taps to the caller's
 * onClick, and inside it a red plus icon sits beside a two-line label. It keeps no state of its
 * own, so what a tap does is left to the caller.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * Full-width clickable row on a paper fill with an amber border and
 * 20.dp round corners; tapping it invokes [onClick].
 */
@Composable
fun DrawPatternRow(
    onClick: () -> Unit,
) {
    // The Surface supplies the fill and border. With onClick it handles taps and the press ripple.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(20.dp),
        color = BingoColors.paper,
        border = BorderStroke(1.5.dp, BingoColors.amber),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The padding sits inside the Surface, so the border and press ripple cover the whole
        // rounded shape and not just the content.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // The icon has a null contentDescription, so screen readers rely on the text beside
            // it.
            Icon(Icons.Rounded.Add, contentDescription = null, tint = BingoColors.red, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the label column all the width left after the 28 dp icon and the 12
            // dp gap, so long text wraps here.
            Column(Modifier.weight(1f)) {
                Text("Draw a Pattern", color = BingoColors.red, fontSize = 20.sp, fontFamily = lilitaOne)
                Text("Mark the squares of your own game", color = BingoColors.inkMuted, fontSize = 13.sp, fontFamily = nunito)
            }
        }
    }
}
