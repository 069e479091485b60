/*
 * Shows a full-screen dialog listing every ball of the given game type so the player can mark or
 * unmark called numbers, with a header giving the marked count and how close the player is to
 * bingo. The space left below the header is measured and passed to one of two grid layouts. Each
 * layout works out ball and label sizes from that space through labelFor, so the whole board fits
 * without scrolling. Every ball is a MarkBall that checks whether its number is in the called and
 * needed sets. No marking state is kept here: taps reach the caller through onToggle, and a ball
 * only recolors once the caller passes an updated called set back in.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne as LilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito as Nunito

/**
 * Compact, full-board number marker. Each number is a fat ball of the supplied
 * [type]:
 *  - B75: 5 columns × 16 rows, streaming vertically in B-I-N-G-O columns
 *  - other types: 1..maxNumber wrapped into rows of 10, sized to fit the
 *    available space without scrolling
 *
 * Tap a ball to toggle that number via [onToggle].
 */
@Composable
fun ManualMarkBoardDialog(
    called: Set<Int>,
    type: BallType,
    onToggle: (Int) -> Unit,
    onDismiss: () -> Unit,
    closestRemaining: Int? = null,
    neededNumbers: Set<Int> = emptySet(),
    neededText: String = ""
) {
    val haptic = androidx.compose.ui.platform.LocalHapticFeedback.current
    // The wrapper is remembered with haptic and onToggle as keys, so the same lambda is kept
    // across recompositions unless one of them changes. If the caller passes a new onToggle
    // instance on each recomposition, the wrapper is rebuilt each time. The haptic pulse fires
    // before the toggle is forwarded.
    val onToggleHaptic = remember(haptic, onToggle) {
        { number: Int ->
            haptic.performHapticFeedback(androidx.compose.ui.hapticfeedback.HapticFeedbackType.LongPress)
            onToggle(number)
        }
    }
    // With usePlatformDefaultWidth set to false, the dialog is not held to the platform's default
    // dialog width, so the Surface below can fill the whole screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = BingoColors.cream) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 10.dp, vertical = 8.dp)
            ) {
                BoardHeader(
                    markedCount = called.size,
                    neededText = neededText,
                    closestRemaining = closestRemaining
                )
                Spacer(Modifier.height(6.dp))
                // Weight 1f gives this box all the height left after the header, both spacers and
                // the 54dp button. Its maxWidth and maxHeight are the only size inputs the grids
                // use.
                BoxWithConstraints(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                ) {
                    // Only B75 uses the lettered column layout. Every other type is laid out as
                    // numbered rows from 1 to type.maxNumber.
                    if (type == BallType.B75) {
                        ColumnBoard(
                            called = called,
                            needed = neededNumbers,
                            width = maxWidth,
                            height = maxHeight,
                            onToggle = onToggleHaptic
                        )
                    } else {
                        RowBoard(
                            called = called,
                            needed = neededNumbers,
                            max = type.maxNumber,
                            width = maxWidth,
                            height = maxHeight,
                            onToggle = onToggleHaptic
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Done only closes the dialog. Every toggle has already been sent to onToggle as
                // it happened.
                FestiveButton(
                    text = "Done",
                    onClick = onDismiss,
                    height = 54.dp
                )
            }
        }
    }
}

@Composable
private fun BoardHeader(
    markedCount: Int,
    neededText: String,
    closestRemaining: Int?,
) {
    // Sizes are set in dp and converted with the current density. The text therefore keeps its dp
    // size whatever the user's font scale is, which keeps the single-line header from overflowing.
    val titleSize = with(LocalDensity.current) { 22.dp.toSp() }
    val markedSize = with(LocalDensity.current) { 13.dp.toSp() }
    val neededSize = with(LocalDensity.current) { 14.dp.toSp() }
    // The "Need:" line appears only when neededText is non-empty and closestRemaining is 1 or 2.
    // For example, closestRemaining 3 hides it even when text is supplied.
    val hasNeeded = neededText.isNotEmpty() && closestRemaining != null && closestRemaining in 1..2
    // Text longer than 18 characters drops from 13dp to 11dp so it can stay on its single
    // non-wrapping line.
    val neededSizePick = with(LocalDensity.current) {
        (if (neededText.length > 18) 11.dp else 13.dp).toSp()
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Mark Numbers",
                color = BingoColors.red,
                fontSize = titleSize,
                fontFamily = LilitaOne,
                softWrap = false,
                maxLines = 1
            )
            Text(
                "$markedCount marked",
                color = BingoColors.inkMuted,
                fontSize = markedSize,
                fontWeight = FontWeight.Bold,
                fontFamily = Nunito,
                softWrap = false,
                maxLines = 1
            )
            if (hasNeeded) {
                Text(
                    "Need: $neededText",
                    color = BingoColors.inkMuted,
                    fontSize = neededSizePick,
                    fontWeight = FontWeight.Bold,
                    fontFamily = Nunito,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
        // No pill is drawn when closestRemaining is null or Int.MAX_VALUE. Zero reads "Bingo!".
        if (closestRemaining != null && closestRemaining != Int.MAX_VALUE) {
            val label = when (closestRemaining) {
                0 -> "Bingo!"
                1 -> "1 number to Bingo!"
                else -> "$closestRemaining numbers to Bingo!"
            }
            // A value of 0 or 1 gets a red pill with white text. A value of 2 or more gets amber
            // with ink text.
            val bg = if (closestRemaining <= 1) BingoColors.red else BingoColors.amberSoft
            val fg = if (closestRemaining <= 1) Color.White else BingoColors.ink
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(bg)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    label,
                    color = fg,
                    fontSize = neededSize,
                    fontWeight = FontWeight.Black,
                    fontFamily = Nunito,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
    }
}

@Composable
private fun ColumnBoard( // B75
    called: Set<Int>,
    needed: Set<Int>,
    width: Dp,
    height: Dp,
    onToggle: (Int) -> Unit
) {
    val gap = 4.dp

    // Five columns share four gaps. The height is split into 16 slots per column, one for the
    // letter ball and fifteen for numbers, with 15 gaps between them. For example, at 380×640dp
    // the cell is (380−16)/5 = 72.8dp wide and (640−60)/16 = 36.25dp tall.
    val cellWidth = (width - gap * 4) / 5
    val cellHeight = (height - gap * 15) / 16
    // The ball takes the smallest of cell height, cell width and 60dp, so 36.25dp in the example
    // above. The 18dp floor is applied after the min, so on very small screens the balls can
    // outgrow their cells.
    val ballSize = minOf(cellHeight, cellWidth, 60.dp).coerceAtLeast(18.dp)
    val labelSp = labelFor(ballSize, cellWidth)
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.Top
    ) {
        for (col in 0..4) {
            // SpaceBetween pins the letter ball to the top and the last number to the bottom, and
            // spreads any extra height between the balls.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                LetterBall(letter = BingoCard.columnLetter(col), size = ballSize, labelSp = labelSp)
                for (n in BingoCard.columnRange(col)) {
                    val isMarked = n in called
                    val isClosest = n in needed
                    // The check icon is drawn only when balls are at least 34dp tall. The 36.25dp
                    // example above qualifies.
                    val showCheck = ballSize >= 34.dp
                    MarkBall(
                        number = n,
                        isMarked = isMarked,
                        isNeeded = isClosest,
                        labelSp = labelSp,
                        showCheck = showCheck,
                        onClick = { onToggle(n) },
                        modifier = Modifier.fillMaxWidth().height(ballSize)
                    )
                }
            }
        }
    }
}

@Composable
private fun RowBoard( // non-B75 types
    called: Set<Int>,
    needed: Set<Int>,
    max: Int,
    width: Dp,
    height: Dp,
    onToggle: (Int) -> Unit
) {
    val rowGap = 4.dp

    val perRow = 10
    // Numbers are chunked into rows of ten. For example, max 75 gives 8 rows, with only 5 numbers
    // in the last one.
    val totalRows = (1..max).chunked(perRow)
    val rows = totalRows.size
    // Ten cells share nine gaps. For example, at 380×600dp with 9 rows the cell is (380−36)/10 =
    // 34.4dp wide and (600−32)/9 ≈ 63.1dp tall.
    val cellWidth = (width - rowGap * (perRow - 1)) / perRow
    val cellHeight = (height - rowGap * (rows - 1)) / rows
    // Height is capped at 1.15 times the cell width so balls do not become tall ovals. In the
    // example this gives min(63.1, 39.56) = 39.56dp, with an 18dp floor.
    val ballHeight = minOf(cellHeight, cellWidth * 1.15f).coerceAtLeast(18.dp)
    val labelSp = labelFor(ballHeight, cellWidth)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start
    ) {
        for (rowIndex in totalRows.indices) {
            val rowNumbers = totalRows[rowIndex]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(rowGap),
                verticalAlignment = Alignment.Top
            ) {
                rowNumbers.forEach { n ->
                    val isMarked = n in called
                    val isClosest = n in needed
                    MarkBall(
                        number = n,
                        isMarked = isMarked,
                        isNeeded = isClosest,
                        labelSp = labelSp,
                        showCheck = false,
                        onClick = { onToggle(n) },
                        modifier = Modifier.weight(1f).height(ballHeight)
                    )
                }
                // A short final row is padded with equally weighted spacers. Its balls then keep
                // the same width as in full rows and stay aligned to the left columns.
                repeat(perRow - rowNumbers.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun labelFor(ballSize: Dp, cellSize: Dp): androidx.compose.ui.unit.TextUnit {
    // The label size is the smallest of half the ball height, 42% of the cell width and 22dp, with
    // a 10dp floor, converted to sp. In the B75 example that is min(18.1, 30.6, 22) = 18.1dp. In
    // the row example it is min(19.8, 14.4, 22) ≈ 14.4dp.
    val byBall = ballSize * 0.50f
    val byCell = cellSize * 0.42f
    return with(LocalDensity.current) { minOf(byBall, byCell, 22.dp).coerceAtLeast(10.dp).toSp() }
}

@Composable
private fun MarkBall(
    number: Int,
    isMarked: Boolean,
    isNeeded: Boolean,
    labelSp: androidx.compose.ui.unit.TextUnit,
    showCheck: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // On each toggle the fill fades over 140ms between the dauber color and the surface color.
    val bg by animateColorAsState(
        targetValue = if (isMarked) BingoColors.dauber else BingoColors.surface,
        animationSpec = tween(140),
        label = "ballFill"
    )
    val shape = RoundedCornerShape(50)
    // A needed number that is still unmarked gets an amber border. Once it is marked, its border
    // turns to the dauber color darkened 22% toward black and the amber highlight is gone.
    val borderColor = when {
        isNeeded && !isMarked -> BingoColors.amber
        isMarked -> androidx.compose.ui.graphics.lerp(
            BingoColors.dauber,
            Color.Black, 0.22f
        )

        else -> BingoColors.redSoft
    }
    // The border is 3dp only for needed, unmarked numbers, so they stand out more strongly than
    // the 2dp border on every other ball.
    val borderWidth = if (isNeeded && !isMarked) 3.dp else 2.dp
    Box(
        modifier = modifier
            .clip(shape)
            .background(bg)
            .border(borderWidth, borderColor, shape)
            .clickable(onClick = onClick)
            .semantics {
                // The accessibility label reads the number and whether it is marked. Needed status
                // is not announced.
                contentDescription = "Number $number" + if (isMarked) ", marked" else ""
            },
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // RowBoard always passes showCheck as false, so only B75 balls can show the check.
            if (isMarked && showCheck) {
                Icon(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = Color.White
                )
                Spacer(Modifier.width(2.dp))
            }
            // Setting the line height equal to the font size keeps the text box tight, so the
            // number stays centered in small balls.
            Text(
                text = number.toString(),
                color = if (isMarked) Color.White else BingoColors.ink,
                fontSize = labelSp,
                fontWeight = FontWeight.Black,
                fontFamily = Nunito,
                lineHeight = labelSp,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}

/**
 * The letter ball is a fixed square clipped to a circle, unlike MarkBall, which stretches to the
 * column width. It uses the same label size as the numbers below it.
 */
@Composable
private fun LetterBall(letter: Char, size: Dp, labelSp: androidx.compose.ui.unit.TextUnit) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(50))
            .background(BingoColors.red),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = letter.toString(),
            color = Color.White,
            fontSize = labelSp,
            fontFamily = LilitaOne,
            lineHeight = labelSp
        )
    }
}
