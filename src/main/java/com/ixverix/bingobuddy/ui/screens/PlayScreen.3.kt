package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.components.BingoBall
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.components.Sunburst
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

// Empty-state play view: title, hint text, scan button, an optional shortcut
// to an already scanned game and the demo button.
@Composable
private fun EmptyPlay(
    plannedGame: Int?,
    onPlayPlanned: (Int) -> Unit,
    onScan: () -> Unit,
    onDemo: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier.fillMaxWidth()) {
        // matchParentSize sizes the sunburst to the Box without taking part in measuring it, so
        // the Column alone sets the size. Drawing it first keeps it behind the content.
        Sunburst(Modifier.matchParentSize(), alpha = 0.8f)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Negative spacing makes each ball overlap the previous one by 10dp. With sizes 64, 52
            // and 58dp, the row is 154dp wide instead of 174dp, and Alignment.Top lines up their
            // top edges.
            Row(horizontalArrangement = Arrangement.spacedBy((-10).dp), verticalAlignment = Alignment.Top) {
                BingoBall("B", BingoColors.red, 64.dp)
                BingoBall("7", BingoColors.amber, 52.dp)
                BingoBall("N", BingoColors.red, 58.dp)
            }
            Spacer(Modifier.height(22.dp))
            Text(
                "Grab your card!",
                fontFamily = lilitaOne,
                fontSize = 32.sp,
                color = BingoColors.red,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Scan all your cards, pick your game, and tap each number as it's called to daub every card at once.",
                fontFamily = nunito,
                fontSize = 16.sp,
                color = BingoColors.inkMuted,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(32.dp))
            FestiveButton(
                text = "Scan Cards",
                onClick = onScan,
                icon = Icons.Rounded.CameraAlt,
                fullWidth = true,
                height = 80.dp,
                subtitle = "Up to 6 cards per scan",
            )
            // The shortcut appears only when a game number exists. The lambda captures the
            // smart-cast non-null value.
            if (plannedGame != null) {
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = { onPlayPlanned(plannedGame) }) {
                    Text(
                        "Or play Game $plannedGame you already scanned",
                        color = BingoColors.red,
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                    )
                }
            }
            // This gap is always present, so without a planned game the demo link sits 4dp below
            // the scan button.
            Spacer(Modifier.height(4.dp))
            TextButton(onClick = onDemo) {
                Text("Try a demo game first")
            }
        }
    }
}

/**
 * SwitchDefaults.colors is composable, so this helper must be one too. Checked switches use an
 * amber track and border.
 */
@Composable
private fun menuSwitchColors(): SwitchColors = SwitchDefaults.colors(
    checkedThumbColor = BingoColors.surface,
    checkedTrackColor = BingoColors.amber,
    checkedBorderColor = BingoColors.amber,
    uncheckedThumbColor = BingoColors.inkMuted,
    uncheckedTrackColor = BingoColors.paper,
    uncheckedBorderColor = BingoColors.line,
)
