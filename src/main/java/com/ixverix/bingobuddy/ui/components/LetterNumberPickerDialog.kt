/*
 * Shows a dialog for marking a called number in two steps: the user picks a column letter from a
 * dropdown, then a number from that column's grid, and the confirm button passes the number to
 * onConfirm. LetterNumberPickerDialog holds all the selection state (column, number, menuOpen) and
 * passes it down. LetterField shows the chosen column and opens the menu, NumberGrid lays the
 * column's numbers out in rows of five, and NumberBall draws each one by its state. The numbers
 * appear only after a column is chosen, and changing the column clears the chosen number. Numbers
 * already in called are dimmed and cannot be tapped.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * Confirming only calls onConfirm, and the caller must close the dialog. Cancel and taps outside
 * call onDismiss. The selection lives in remember, so it is lost whenever the dialog leaves
 * composition, and a reopened dialog starts blank.
 */
@Composable
fun LetterNumberPickerDialog(
    called: Set<Int>,
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // null until a letter is picked; the numbers show only after that.
    var column by remember { mutableStateOf<Int?>(null) }
    // Stays null until a ball is tapped, and is reset when the column changes, so confirm can
    // never submit a number from another column.
    var number by remember { mutableStateOf<Int?>(null) }
    // Drives the DropdownMenu. LetterField sets it true, and picking an item or dismissing the
    // menu sets it false.
    var menuOpen by remember { mutableStateOf(false) }
    // Read here in composable scope because a CompositionLocal cannot be read inside the plain
    // onSelect lambda further down.
    val haptics = LocalHapticFeedback.current

    // The text slot is capped at 460dp and scrolls, so a tall number grid stays reachable on short
    // screens.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(28.dp),
        containerColor = BingoColors.paper,
        title = { Text("Mark the caller's number") },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "Choose the letter, then the number the caller said.",
                    fontSize = 15.sp,
                    fontFamily = nunito,
                    color = BingoColors.inkMuted,
                )
                Spacer(Modifier.height(14.dp))

                // Letter selector + dropdown. Switching columns clears the
                // chosen number.
                Box(contentAlignment = Alignment.TopStart) {
                    // LetterField shares a Box with the DropdownMenu so the menu anchors at the
                    // field's top-start corner.
                    LetterField(
                        column = column,
                        isOpen = menuOpen,
                        onClick = { menuOpen = true },
                    )
                    // Builds one item for each column index from 0 to 4. Each item is labelled
                    // with the first and last values of BingoCard.columnRange and led by that
                    // column's LetterBall.
                    DropdownMenu(
                        expanded = menuOpen,
                        onDismissRequest = { menuOpen = false },
                        shape = RoundedCornerShape(18.dp),
                        containerColor = BingoColors.surface,
                    ) {
                        (0..4).forEach { c ->
                            val range = BingoCard.columnRange(c)
                            // Picking the column that is already chosen keeps the number. Picking
                            // a different one clears it first: with column 1 and a number chosen,
                            // tapping index 3 sets number to null and then column to 3, so confirm
                            // stays disabled until a new ball is tapped.
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        "${range.first}–${range.last}",
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = nunito,
                                        color = BingoColors.ink,
                                    )
                                },
                                leadingIcon = { LetterBall(BingoCard.columnLetter(c), size = 34) },
                                trailingIcon = if (column == c) {
                                    {
                                        Icon(
                                            Icons.Rounded.Check,
                                            contentDescription = null,
                                            tint = BingoColors.red,
                                        )
                                    }
                                } else {
                                    // A null trailing icon leaves the rows that are not chosen
                                    // without a check slot.
                                    null
                                },
                                onClick = {
                                    if (column != c) number = null
                                    column = c
                                    menuOpen = false
                                },
                            )
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))

                // Crossfades between the hint and the grid, and between grids when the column
                // switches. The content uses the lambda's c, the state being animated, rather than
                // column, so a fading-out grid keeps its own numbers.
                AnimatedContent(
                    targetState = column,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "column",
                ) { c ->
                    if (c == null) {
                        Text(
                            "Pick B, I, N, G or O above to see its numbers.",
                            fontSize = 14.sp,
                            fontFamily = nunito,
                            color = BingoColors.inkMuted,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 18.dp),
                        )
                    } else {
                        // Receives the whole column range as a list. NumberBall disables called
                        // numbers, so onSelect fires only for numbers not yet called.
                        NumberGrid(
                            numbers = BingoCard.columnRange(c).toList(),
                            called = called,
                            selected = number,
                            onSelect = {
                                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                number = it
                            },
                        )
                    }
                }
            }
        },
        confirmButton = {
            val picked = number
            TextButton(onClick = { picked?.let(onConfirm) }, enabled = picked != null) {
                // picked is read once for each composition, so the enabled flag, the click and the
                // label all agree. For picked 7 the label reads "Mark", then
                // BingoCard.letterFor(7), then "-7"; with nothing picked it falls back to "Mark
                // it" in a muted colour.
                Text(
                    text = picked?.let { "Mark ${BingoCard.letterFor(it)}-$it" } ?: "Mark it",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = if (picked != null) BingoColors.red else BingoColors.inkMuted,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
    )
}

/**
 * Only reports clicks and never closes the menu; the DropdownMenu's own dismiss does that. The
 * border turns red while a column is set or the menu is open.
 */
@Composable
private fun LetterField(column: Int?, isOpen: Boolean, onClick: () -> Unit) {
    // Animates from 0 to 180 degrees so the chevron points up while the menu is open and back down
    // when it closes.
    val arrow by animateFloatAsState(if (isOpen) 180f else 0f, label = "arrow")
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = BingoColors.surface,
        border = BorderStroke(
            1.5.dp,
            if (column != null || isOpen) BingoColors.red else BingoColors.line,
        ),
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (column != null) {
                LetterBall(BingoCard.columnLetter(column), size = 38)
                Spacer(Modifier.width(12.dp))
                val range = BingoCard.columnRange(column)
                // The weight pushes the arrow icon to the far end of the row; the placeholder text
                // uses the same weight in the other branch.
                Column(Modifier.weight(1f)) {
                    Text(
                        "Letter",
                        fontSize = 12.sp,
                        fontFamily = nunito,
                        color = BingoColors.inkMuted,
                    )
                    Text(
                        "${BingoCard.columnLetter(column)}  ·  ${range.first}–${range.last}",
                        fontSize = 17.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = nunito,
                        color = BingoColors.ink,
                    )
                }
            } else {
                Text(
                    "Choose a letter",
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 8.dp),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = nunito,
                    color = BingoColors.inkMuted,
                )
            }
            Icon(
                Icons.Rounded.KeyboardArrowDown,
                contentDescription = "Choose a letter",
                tint = BingoColors.red,
                modifier = Modifier.rotate(arrow),
            )
        }
    }
}

/**
 * Draws a red circle whose font size is half the diameter, for example 38 gives 19sp in
 * LetterField and 34 gives 17sp in the menu.
 */
@Composable
private fun LetterBall(letter: Char, size: Int) {
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(BingoColors.red),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            letter.toString(),
            fontFamily = lilitaOne,
            fontSize = (size * 0.5f).sp,
            color = Color.White,
        )
    }
}

/**
 * Splits the numbers into rows of five, and each ball takes an equal weight of its row's width. A
 * last row with fewer than five numbers spreads them across the full width, so those balls come
 * out larger.
 */
@Composable
private fun NumberGrid(
    numbers: List<Int>,
    called: Set<Int>,
    selected: Int?,
    onSelect: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(5) keeps the input order, so numbers fill the grid row by row from left to
        // right.
        numbers.chunked(5).forEach { chunk ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                chunk.forEach { n ->
                    NumberBall(
                        number = n,
                        isCalled = n in called,
                        isSelected = selected == n,
                        onClick = { onSelect(n) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

@Composable
private fun NumberBall(
    number: Int,
    isCalled: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The low damping ratio makes a newly selected ball overshoot past 1.12 before it settles. The
    // scale modifier changes only drawing, not layout, so the neighbouring balls do not move.
    val scale by animateFloatAsState(
        if (isSelected) 1.12f else 1f,
        spring(dampingRatio = 0.45f, stiffness = 600f),
        label = "pick",
    )
    // Selected wins over called, which wins over the default. A called ball cannot be tapped, so
    // in normal use the two flags do not meet.
    val fill = when {
        isSelected -> BingoColors.red
        isCalled -> BingoColors.creamDeep
        else -> BingoColors.surface
    }
    // The border follows the same order as the fill: a darker red ring when selected, a plain line
    // when called, and a soft red otherwise.
    val border = when {
        isSelected -> BingoColors.redShade
        isCalled -> BingoColors.line
        else -> BingoColors.redSoft
    }
    // aspectRatio makes each ball a square from its weighted width. clip comes before background
    // so the fill is round, and clickable comes after clip so the ripple stays inside the circle.
    // clickable is disabled for called numbers.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .scale(scale)
            .clip(CircleShape)
            .background(fill)
            .border(2.dp, border, CircleShape)
            .clickable(enabled = !isCalled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Uses a smaller font than the normal branch so the number and its 12dp check both fit
        // inside the same circle.
        if (isCalled) {
            // Already called: dimmed number with a check mark underneath.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    number.toString(),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = nunito,
                    color = BingoColors.inkMuted,
                )
                Icon(
                    Icons.Rounded.Check,
                    contentDescription = "already called",
                    tint = BingoColors.inkMuted,
                    modifier = Modifier.size(12.dp),
                )
            }
        } else {
            // White text is chosen only when the ball is selected, to stand out on the red fill;
            // otherwise the number uses the ink colour on a surface fill.
            Text(
                number.toString(),
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                fontFamily = nunito,
                color = if (isSelected) Color.White else BingoColors.ink,
            )
        }
    }
}
