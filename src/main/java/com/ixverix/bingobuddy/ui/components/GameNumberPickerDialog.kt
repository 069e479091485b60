/*
 * Shows a modal dialog where the player chooses which numbered game's saved cards go into play, or
 * restarts the one already in play. The top-level composable keeps the chosen game number in
 * remembered state. Tapping a row drawn by GameOption only updates that state, and the confirm
 * button reads it to call onPick. The caption above the list and the confirm label are both worked
 * out from how that selection compares with activeGame and calledCount. With an empty games list
 * the body shows guidance instead and the confirm button calls onScan, while Cancel and a tap
 * outside both go to onDismiss.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * Dialog for switching between the numbered games that cards were saved into.
 */
@Composable
fun GameNumberPickerDialog(
    games: List<GameNumberOption>,
    /** The game currently in play, if any. Picking it again restarts it. */
    activeGame: Int?,
    calledCount: Int,
    onPick: (Int) -> Unit,
    onScan: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Preselect the first saved game that isn't the active one, falling back to the
    // first game when every game is the active one.
    var selected by remember {
        // remember has no keys, so this start value is computed once per time the dialog enters
        // composition and is not recomputed if games or activeGame change while it is open.
        // Example: games 1, 2, 3 with activeGame 1 gives 2; games 1 only with activeGame 1 gives
        // 1, which makes the confirm button a restart; empty games gives null.
        mutableStateOf(
            games.firstOrNull { it.game != activeGame }
                ?.game
                ?: games.firstOrNull()?.game,
        )
    }
    // The haptic handle is read here during composition because a composition local can't be read
    // inside the onClick lambda, which runs outside composition.
    val haptic = LocalHapticFeedback.current

    AlertDialog(
        onDismissRequest = onDismiss,
        // The label and color depend on the selection relative to the active game:
        //   - selected is null            → "Play" (ink-muted)
        //   - selected != activeGame      → "Play Game N"
        //   - selected == activeGame      → "Restart Game N"
        confirmButton = {
            if (games.isEmpty()) {
                // With nothing to pick, the confirm slot sends the user to scanning instead, and
                // onPick is never called.
                TextButton(onClick = onScan) {
                    Text(
                        text = "Scan a card",
                        color = BingoColors.red,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            } else {
                // The delegated state is copied to a local because Kotlin won't smart-cast a
                // delegated var, and this one value then feeds the null check, the label and the
                // click handler.
                val sel = selected
                val isRestart = sel != null && sel == activeGame
                // When sel is null the button still shows "Play" in the muted color, but tapping
                // it does nothing.
                TextButton(onClick = { if (sel != null) onPick(sel) }) {
                    Text(
                        text = when {
                            sel == null -> "Play"
                            isRestart -> "Restart Game $sel"
                            else -> "Play Game $sel"
                        },
                        color = if (sel == null) BingoColors.inkMuted else BingoColors.red,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(
                    text = "Cancel",
                    color = BingoColors.inkMuted,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        },
        title = {
            Text(
                text = "Pick a game",
                color = BingoColors.ink,
                fontSize = 21.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = nunito,
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (games.isEmpty()) {
                    Text(
                        text =
                            "You haven't scanned cards into numbered games yet. Scan cards and " +
                                "choose \"Game 1\", \"Game 2\" and so on under Save to — then you " +
                                "can switch between them here.",
                        color = BingoColors.inkMuted,
                        fontSize = 15.sp,
                        fontFamily = nunito,
                    )
                } else {
                    // Looks up the full option for the selected number so its title can be read;
                    // this is null if the selected number isn't in games.
                    val sel = games.firstOrNull { it.game == selected }
                    // Restarting the active game also clears the numbers called so far.
                    val restartSuffix = if (calledCount > 0) {
                        " The $calledCount called " +
                            (if (calledCount == 1) "number is" else "numbers are") +
                            " cleared."
                    } else {
                        ""
                    }
                    // Example: activeGame 2, selected 2, title "Blackout", calledCount 3 gives
                    // "Starts Game 2 over with Blackout. The 3 called numbers are cleared."
                    // Selecting another game with calledCount 1 gives "That game's cards go into
                    // play and the 1 called number is cleared." restartSuffix is only used in the
                    // first branch.
                    val caption: String =
                        if (sel != null && activeGame != null && sel.game == activeGame) {
                            // Titles are nullable; fall back to the plain "Starts Game N over." line.
                            val title = sel.title
                            // The title is copied to a local so the null check carries into the
                            // string template.
                            if (title != null) {
                                "Starts Game ${sel.game} over with $title.$restartSuffix"
                            } else {
                                "Starts Game ${sel.game} over.$restartSuffix"
                            }
                        } else if (calledCount > 0) {
                            // Singular vs plural for the called-number count.
                            val noun = if (calledCount == 1) "number is" else "numbers are"
                            "That game's cards go into play and the $calledCount called $noun cleared."
                        } else {
                            "That game's cards go into play."
                        }
                    Text(
                        text = caption,
                        color = BingoColors.inkMuted,
                        fontSize = 14.sp,
                        fontFamily = nunito,
                    )
                    Spacer(Modifier.height(12.dp))
                    // heightIn caps the list at 360dp, so a long list of games scrolls inside the
                    // dialog instead of stretching it.
                    LazyColumn(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .heightIn(max = 360.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The key keeps each row's state, such as its animated color, tied to its
                        // game number. Compose rejects duplicate keys in a lazy list, so game
                        // numbers in games must be unique.
                        items(games, key = { it.game }) { option ->
                            GameOption(
                                option = option,
                                isSelected = option.game == selected,
                                isCurrent = activeGame != null &&
                                    option.game == activeGame,
                                onClick = {
                                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                    // A tap only selects; nothing starts until the confirm button.
                                    selected = option.game
                                },
                            )
                        }
                    }
                }
            }
        },
        shape = RoundedCornerShape(28.dp),
        containerColor = BingoColors.paper,
    )
}

/**
 * Draws one game row, styled from two independent flags. isSelected drives the fill, the border
 * and the trailing check, and isCurrent drives the amber chip and the NOW badge. One row can be
 * both at once, when the active game is selected for a restart.
 */
@Composable
private fun GameOption(
    option: GameNumberOption,
    isSelected: Boolean,
    isCurrent: Boolean,
    onClick: () -> Unit,
) {
    val container = if (isSelected) BingoColors.redTint else BingoColors.surface
    // Only the fill color animates when the selection moves. The border color and width switch at
    // once.
    val bg by animateColorAsState(container, label = "game")
    val shape = RoundedCornerShape(16.dp)
    val borderColor = if (isSelected) BingoColors.redBright else BingoColors.line
    // The selected row gets a 2dp bright border and every other row a 1dp line border.
    val stroke = BorderStroke(if (isSelected) 2.dp else 1.dp, borderColor)

    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = bg,
        border = stroke,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Game-number chip: big digit inside a circle. The chip flips to amber when
            // this row is the active game.
            Box(
                modifier =
                    Modifier
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(if (isCurrent) BingoColors.amber else BingoColors.red),
                contentAlignment = Alignment.Center,
            ) {
                // The digit color follows the chip background, dark ink on amber for the current
                // game and white on red otherwise.
                Text(
                    text = option.game.toString(),
                    color = if (isCurrent) BingoColors.ink else Color.White,
                    fontSize = 20.sp,
                    fontFamily = lilitaOne,
                )
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all width left over after the chip, which pushes
            // the check icon to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Game ${option.game}",
                        color = BingoColors.ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = nunito,
                    )
                    // The NOW badge appears only on the row of the game in play, beside its name.
                    if (isCurrent) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = "NOW",
                            color = BingoColors.ink,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 1.sp,
                            fontFamily = nunito,
                            modifier =
                                Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(BingoColors.amberSoft)
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                        )
                    }
                }
                // listOfNotNull drops a missing title, leaving only the count. Example: title
                // "Blackout" with 3 cards gives "Blackout  ·  3 cards", and no title with 1 card
                // gives "1 card". A count of 0 reads "0 cards".
                val sub = listOfNotNull(option.title, "${option.cardCount} ${if (option.cardCount == 1) "card" else "cards"}")
                    .joinToString("  ·  ")
                Text(
                    text = sub,
                    color = BingoColors.inkMuted,
                    fontSize = 13.sp,
                    fontFamily = nunito,
                )
            }
            // Only the selected row shows the check. Its content description lets screen readers
            // announce the selection.
            if (isSelected) {
                Spacer(Modifier.width(6.dp))
                Icon(
                    Icons.Rounded.CheckCircle,
                    contentDescription = "Selected",
                    tint = BingoColors.red,
                    modifier = Modifier.size(22.dp),
                )
            }
        }
    }
}
