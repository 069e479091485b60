/*
 * Shows a modal dialog in which the user picks a game pattern from a scrollable list, can open a
 * custom-pattern builder, and chooses whether to keep the numbers already called. Local state
 * holds the highlighted key and the keep flag. Tapping a row only moves the highlight; onPick
 * fires only from the confirm button, with the highlighted GameChoice and the keep flag.
 * PatternOption draws each row and compares its key with both the highlighted key and currentKey,
 * which decide the selection styling and the NOW badge. When the dialog opens, the list scrolls to
 * the active pattern.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

/** Dialog for choosing a game pattern, with rule descriptions and an optional builder entry. */
@Composable
fun PatternPickerDialog(
    choices: List<GameChoice>,
    currentKey: String,
    calledCount: Int,
    onPick: (GameChoice, Boolean) -> Unit,
    onMoreGames: () -> Unit,
    onOpenBuilder: (() -> Unit)? = null,
    builderSubtitle: String = "",
    isBuilderCurrent: Boolean = false,
    onDismiss: () -> Unit,
) {
    // The highlight starts on the active pattern. Because remember has no keys, a later change to
    // currentKey while the dialog stays composed does not reset it.
    var selectedKey by remember { mutableStateOf(currentKey) }
    // Defaults to keeping the called numbers. The switch that can turn it off only appears when
    // calledCount > 0, so with nothing called it always reaches onPick as true.
    var keepCalled by remember { mutableStateOf(true) }
    val haptic = LocalHapticFeedback.current
    val listState = rememberLazyListState()

    // This is null when the highlighted key matches no entry in choices, for example when
    // currentKey is not in the list. A null here disables the confirm button.
    val selected = choices.firstOrNull { it.key == selectedKey }

    // Scroll the currently active pattern into view.
    LaunchedEffect(Unit) {
        // The keyless LaunchedEffect runs once on first composition, so later changes to choices
        // do not scroll the list again.
        val idx = choices.indexOfFirst { it.key == currentKey }
        // idx > 0 skips the scroll when the active pattern is already first (index 0) or is not in
        // the list (-1).
        if (idx > 0) listState.scrollToItem(idx)
    }

    // Confirm is enabled when a different pattern is highlighted, or when the same pattern is
    // highlighted with keepCalled off and some numbers called, which replays it from a clean card.
    // Example: current and highlighted are both "x" with calledCount 5; keepCalled false gives
    // enabled, but calledCount 0 gives disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val enabled = selected != null && (selected.key != currentKey || (!keepCalled && calledCount > 0))
            TextButton(
                onClick = {
                    selected?.let { onPick(it, keepCalled) }
                },
                enabled = enabled,
            ) {
                // Single-line, ellipsized label so long pattern names can't wrap.
                Text(
                    text = selected?.let { "Play ${it.shortTitle}" } ?: "Play",
                    color = if (enabled) BingoColors.red else BingoColors.inkMuted,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel goes through the same onDismiss as tapping outside, and onPick is never
                // called.
                Text("Cancel", color = BingoColors.inkMuted, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        },
        title = {
            Text(
                text = "Pattern",
                color = BingoColors.ink,
                fontSize = 21.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = nunito
            )
        },
        text = {
            Column {
                // Custom-pattern builder entry (pinned above the list)
                if (onOpenBuilder != null) {
                    // This row is shown only when onOpenBuilder is given. Clicking it calls
                    // onOpenBuilder directly, bypassing the confirm button and keepCalled.
                    // builderSubtitle and isBuilderCurrent are used nowhere else.
                    BingoBuilderRow(
                        subtitle = builderSubtitle,
                        isCurrent = isBuilderCurrent,
                        onClick = onOpenBuilder,
                        modifier = Modifier,
                        compact = true
                    )
                    // Separates the builder entry from the list. It is skipped together with the
                    // builder row when there is no builder.
                    Spacer(Modifier.height(10.dp))
                }

                // Shares listState with the LaunchedEffect above, which is how the initial scroll
                // reaches this list.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    state = listState,
                    // Bounded height so the list scrolls internally.
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 360.dp)
                ) {
                    // Item keys come from GameChoice.key and must be unique. LazyColumn rejects
                    // duplicate keys, and duplicates would also highlight several rows at once. A
                    // tap gives haptic feedback and updates only selectedKey.
                    items(choices, key = { it.key }) { choice ->
                        PatternOption(
                            choice = choice,
                            isSelected = choice.key == selectedKey,
                            isCurrent = choice.key == currentKey,
                            onClick = {
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                selectedKey = choice.key
                            }
                        )
                    }
                }

                // The keep-numbers row appears only once something has been called. Example label:
                // calledCount 1 gives "Keep the 1 called number", and 3 gives "Keep the 3 called
                // numbers".
                if (calledCount > 0) {
                    Spacer(Modifier.height(10.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(BingoColors.amberSoft.copy(alpha = 0.35f))
                            .padding(start = 12.dp, top = 4.dp, end = 6.dp, bottom = 4.dp)
                    ) {
                        Text(
                            text = "Keep the $calledCount called ${if (calledCount == 1) "number" else "numbers"}",
                            color = BingoColors.ink,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = nunito,
                            modifier = Modifier.weight(1f)
                        )
                        // Toggling keepCalled recomposes the confirm button too, because the flag
                        // feeds both its enabled rule and the second argument of onPick.
                        Switch(
                            checked = keepCalled,
                            onCheckedChange = { keepCalled = it },
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = BingoColors.surface,
                                checkedTrackColor = BingoColors.red,
                                checkedBorderColor = BingoColors.red,
                                uncheckedThumbColor = BingoColors.inkMuted,
                                uncheckedTrackColor = BingoColors.paper,
                                uncheckedBorderColor = BingoColors.line
                            )
                        )
                    }
                }

                // Calls onMoreGames without picking a pattern or dismissing. Any closing of the
                // dialog is left to that callback.
                TextButton(
                    onClick = onMoreGames,
                    modifier = Modifier.padding(top = 2.dp)
                ) {
                    Text("More games…", color = BingoColors.red, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        },
        shape = RoundedCornerShape(28.dp),
        containerColor = BingoColors.paper
    )
}

/**
 * Draws one selectable pattern row. isSelected drives the animated fill, a thicker red border and
 * a trailing check icon, while isCurrent adds a NOW badge beside the title. The row only reports
 * clicks through onClick and holds no state of its own.
 */
@Composable
private fun PatternOption(
    choice: GameChoice,
    isSelected: Boolean,
    isCurrent: Boolean,
    onClick: () -> Unit
) {
    // Cross-fades the fill between redTint and surface whenever the highlight moves onto or off
    // this row.
    val bg by animateColorAsState(
        targetValue = if (isSelected) BingoColors.redTint else BingoColors.surface,
        label = "option"
    )
    val shape = RoundedCornerShape(16.dp)

    Surface(
        onClick = onClick,
        shape = shape,
        color = bg,
        border = BorderStroke(
            width = if (isSelected) 2.dp else 1.dp,
            color = if (isSelected) BingoColors.redBright else BingoColors.line
        ),
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)
        ) {
            // Thumbnails are 42 dp for B75 choices and 52 dp for every other ball type, so text
            // columns need not align across types.
            ChoiceThumbnail(
                choice = choice,
                size = if (choice.type == BallType.B75) 42.dp else 52.dp
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f, fill = false) lets a long title shrink to leave room for the NOW
                    // badge without stretching a short one, so the badge stays right after the
                    // title text.
                    Text(
                        text = choice.title,
                        color = BingoColors.ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = nunito,
                        modifier = Modifier.weight(1f, fill = false)
                    )
                    if (isCurrent) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = "NOW",
                            color = BingoColors.ink,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = nunito,
                            letterSpacing = 1.sp,
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(BingoColors.amberSoft)
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        )
                    }
                }
                // The rule text is capped at two lines and ellipsized, which limits row height in
                // the bounded list.
                Text(
                    text = choice.rule,
                    color = BingoColors.inkMuted,
                    fontSize = 13.sp,
                    fontFamily = nunito,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The check icon follows the highlight, not the active pattern, so a row shows both
            // the check and NOW until the user highlights another row.
            if (isSelected) {
                Spacer(Modifier.width(6.dp))
                Icon(
                    Icons.Rounded.CheckCircle,
                    contentDescription = "Selected",
                    tint = BingoColors.red,
                    modifier = Modifier.size(22.dp)
                )
            }
        }
    }
}
