package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

// ── Grid ───────────────────────────────────────────────────────────────────────

@Composable
private fun DrawGrid(
    lit: Set<Int>,
    onToggle: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(BingoColors.paper)
            .border(1.dp, BingoColors.line, RoundedCornerShape(14.dp))
            .padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        //  Header row of column letters
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
                .clip(RoundedCornerShape(topStart = 11.dp, topEnd = 11.dp)),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The header uses the same five equal weights so each letter sits over its column.
            repeat(5) { col ->
                Box(
                    modifier = Modifier.weight(1f).fillMaxSize().background(BingoColors.red),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        BingoCard.columnLetter(col).toString(),
                        color = Color.White,
                        fontSize = 20.sp, fontFamily = nunito, fontWeight = FontWeight.Black
                    )
                }
            }
        }

        repeat(5) { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top
            ) {
                repeat(5) { col ->
                    val idx      = row * 5 + col
                    // Values in lit outside 0..24 match no cell and are never drawn.
                    val contains = idx in lit
                    // The centre is found by index alone, whatever lit holds.
                    val isCenter = idx == 12
                    // Rows are shown 1-based, so the label for row 0 reads "row 1" after the
                    // column letter.
                    val cellLabel = "${BingoCard.columnLetter(col)} row ${row + 1}"
                    // One remembered click lambda per cell
                    val onClick = remember(onToggle, idx) { { onToggle(idx) } }
                    // Each cell takes weight 1f, so the five cells split the row width equally.
                    DrawCell(
                        contains = contains,
                        isCenter = isCenter,
                        label    = cellLabel,
                        onClick  = onClick,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}
