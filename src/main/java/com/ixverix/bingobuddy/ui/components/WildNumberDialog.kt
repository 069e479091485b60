/*
 * Renders a full-width modal card holding a title, an explanation, an optional status line and a
 * row of seven round red buttons, and leaves every state change to the caller. A ball's click
 * plays a haptic pulse and passes its number to onPick, but the dialog does not close itself, so
 * the caller decides whether a pick also dismisses it. onDismiss is reached both through the
 * platform's dismiss request (outside tap or back) and through the bottom button.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * Dialog for choosing a wild ball number from 1 to 7. Tapping a ball reports it via
 * [onPick]; when [wildNumber] is already set, a hint about undoing it is shown.
 */
@Composable
fun WildNumberDialog(
    wildNumber: Int?,
    onPick: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Read once during composition so that each ball's click lambda can use it later, outside
    // composable scope.
    val haptic = LocalHapticFeedback.current
    // Ball labels are sized in dp so they don't grow with the user's font scale.
    val numberFontSize = with(LocalDensity.current) { 22.dp.toSp() }
    // Turning off usePlatformDefaultWidth drops the system's default dialog width, so the
    // Surface's fillMaxWidth and 20.dp padding set the card's width instead.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The 20.dp padding comes after fillMaxWidth, so it acts as a margin between the card's
        // rounded edge and the screen edge.
        Surface(
            shape = RoundedCornerShape(28.dp),
            color = BingoColors.paper,
            shadowElevation = 8.dp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
        ) {
            Column(
                Modifier.padding(horizontal = 20.dp, vertical = 18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "Wild Ball Number",
                    color = BingoColors.red,
                    fontSize = 26.sp,
                    fontFamily = lilitaOne,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "Tap a number \u2014 every number that starts or ends with it gets marked on all cards.",
                    color = BingoColors.inkMuted,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = nunito,
                    textAlign = TextAlign.Center,
                )

                // Null means no wild number is active, so the status line is hidden. The ball row
                // below is shown either way, so a different number can still be picked while one
                // is active.
                if (wildNumber != null) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "Wild $wildNumber is on \u2014 \"Undo wild number\" is in the \u22ee menu.",
                        color = BingoColors.inkMuted,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = nunito,
                        textAlign = TextAlign.Center,
                    )
                }

                Spacer(Modifier.height(16.dp))
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // All seven balls split the row width equally through weight(1f), and
                    // aspectRatio(1f) makes each one as tall as it is wide, so on narrow screens
                    // the circles shrink instead of wrapping. For example, a 360dp screen leaves
                    // 360 - 40 - 40 = 280dp for the row. Subtracting the six 8dp gaps leaves
                    // 232dp, or about 33dp per ball, with the 22dp label inside.
                    for (number in 1..7) {
                        Surface(
                            onClick = {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                onPick(number)
                            },
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .semantics { contentDescription = "Wild number $number" },
                            shape = CircleShape,
                            color = BingoColors.red,
                            shadowElevation = 2.dp,
                        ) {
                            // The Box centers the digit inside the circular Surface.
                            Box(contentAlignment = Alignment.Center) {
                                Text(
                                    text = number.toString(),
                                    color = Color.White,
                                    fontSize = numberFontSize,
                                    fontFamily = lilitaOne,
                                )
                            }
                        }
                    }
                }

                Spacer(Modifier.height(14.dp))
                // This button only calls onDismiss; it neither picks nor clears a wild number.
                TextButton(onClick = onDismiss) {
                    Text("Nice!", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
