/*
 * Builds a full-width modal that asks the player to confirm a bingo before the game is cleared,
 * and reports the answer through two callbacks. The composable keeps no state of its own. The
 * caller decides when to show it by composing it and when to hide it by no longer composing it,
 * usually inside onConfirm or onDismiss. Inside the sheet, content is laid out top to bottom: a
 * bunting header, three decorative balls, a heading, a warning line, and two buttons.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/// Final confirmation before a bingo clears the game.
///
/// Plays a light haptic when shown; confirming plays a long-press haptic and
/// then calls `onConfirm`, "Not yet" or dismissing the dialog calls `onDismiss`.
///
/// `DialogProperties` turns off `usePlatformDefaultWidth` so the sheet can
/// fill the width.
@Composable
fun ClaimConfirmDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Reads the haptic handle here in composable scope because composition locals cannot be read
    // inside the onClick lambda. The same handle serves both the opening effect and the confirm
    // button.
    val haptic = LocalHapticFeedback.current
    // Keying on Unit runs this effect once each time the dialog enters composition, not on every
    // recomposition. Showing it again only buzzes if the caller removed it first.
    LaunchedEffect(Unit) { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove) }

    // Back presses and taps outside only call onDismiss. The dialog stays on screen until the
    // caller stops composing it.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // With the platform width turned off, the 18dp horizontal padding supplies the side
        // margins. fillMaxWidth then applies to the width that remains.
        Surface(
            shape = RoundedCornerShape(28.dp),
            color = BingoColors.paper,
            tonalElevation = 0.dp,
            shadowElevation = 8.dp,
            modifier = Modifier
                .padding(horizontal = 18.dp)
                .fillMaxWidth(),
        ) {
            // This outer column has no padding so the bunting can reach both edges of the sheet.
            // The inner column adds the padding for everything else.
            Column {
                // Bunting strip along the sheet's rounded top edge.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(36.dp)
                        .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)),
                ) { Bunting(height = 36.dp) }

                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 22.dp, vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Three staggered bingo balls: "B", "?", "O".
                    Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                        // The top paddings make the balls' bottom edges line up: B is 4 + 36 =
                        // 40dp, "?" is 40dp, and O is 8 + 32 = 40dp. Only their tops are
                        // staggered.
                        BingoBall("B", BingoColors.red, 36.dp, modifier = Modifier.padding(top = 4.dp))
                        Spacer(Modifier.width(6.dp))
                        BingoBall("?", BingoColors.amber, 40.dp)
                        Spacer(Modifier.width(6.dp))
                        BingoBall("O", BingoColors.red, 32.dp, modifier = Modifier.padding(top = 8.dp))
                    }

                    Spacer(Modifier.height(10.dp))

                    // The heading semantics let screen readers announce this line as a heading and
                    // jump straight to it.
                    Text(
                        text = "Did the hall confirm your bingo?",
                        color = BingoColors.red,
                        fontFamily = lilitaOne,
                        fontSize = 28.sp,
                        lineHeight = 32.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.semantics { heading() },
                    )

                    Text(
                        text = "Tapping Yes ends this game and clears your numbers.",
                        color = BingoColors.inkMuted,
                        fontFamily = nunito,
                        fontSize = 15.sp,
                        lineHeight = 21.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
                    )

                    // The haptic fires before onConfirm. This means the feedback is already
                    // triggered even if onConfirm removes the dialog from composition.
                    FestiveButton(
                        text = "Yes, clear the board",
                        onClick = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onConfirm()
                        },
                        icon = Icons.Rounded.CheckCircle,
                        sparkle = true,
                        height = 58.dp,
                    )

                    Spacer(Modifier.height(10.dp))

                    // "Not yet" calls the same onDismiss as a back press or an outside tap, so all
                    // three ways out behave the same for the caller.
                    FestiveButton(
                        text = "Not yet",
                        onClick = onDismiss,
                        height = 52.dp,
                        containerColor = BingoColors.redSoft,
                        contentColor = BingoColors.ink,
                    )

                    Spacer(Modifier.height(14.dp))
                }
            }
        }
    }
}
