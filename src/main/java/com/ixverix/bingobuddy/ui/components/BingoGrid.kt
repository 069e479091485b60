package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.ui.theme.Appearance
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * A card drawn from its [BingoCard.cells]: 75-ball as a B-I-N-G-O headed 5×5 with the FREE centre,
 * 90-ball as a 3×9 ticket whose blank squares stay plain. Squares are indexed row-major
 * (row * cols + col), the numbering [marked], [winningCells] and [flashCells] use.
 *
 * Marked squares are daubed in the Appearance ink, see-through when that is on so the number
 * still reads. Winning squares get an outline, a stronger one for inks close to it; flash squares
 * show the shape still to complete. [markupMode] and [editable] point out unread squares with a
 * "?". With [onCellClick] every square reports its index when tapped. [compact] drops the letter
 * header and tightens the spacing for thumbnails.
 */
@Composable
fun BingoGrid(
    card: BingoCard,
    modifier: Modifier = Modifier,
    marked: Set<Int> = emptySet(),
    winningCells: Set<Int> = emptySet(),
    flashCells: Set<Int> = emptySet(),
    compact: Boolean = false,
    editable: Boolean = false,
    markupMode: Boolean = false,
    onCellClick: ((Int) -> Unit)? = null,
) {
    val rows = card.type.rows
    val cols = card.type.cols
    val gap = if (compact) 2.dp else 4.dp
    val shape = RoundedCornerShape(if (compact) 8.dp else 16.dp)
    BoxWithConstraints(
        modifier = modifier
            .clip(shape)
            .background(BingoColors.cardPaper)
            .border(1.dp, BingoColors.cardLine, shape)
            .padding(if (compact) 4.dp else 8.dp),
    ) {
        // Cells are square and share the width; the text is sized from the cell, not the font
        // scale, so numbers always fit their square.
        val cell = (maxWidth - gap * (cols - 1)) / cols
        val numberSize = with(LocalDensity.current) { (cell * 0.42f).toSp() }
        Column(verticalArrangement = Arrangement.spacedBy(gap)) {
            if (card.type == BallType.B75 && !compact) {
                Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                    for (col in 0 until cols) {
                        Text(
                            BingoCard.columnLetter(col).toString(),
                            modifier = Modifier.width(cell),
                            color = BingoColors.red,
                            fontSize = numberSize,
                            fontFamily = lilitaOne,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            for (row in 0 until rows) {
                Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                    for (col in 0 until cols) {
                        val i = row * cols + col
                        GridCell(
                            card = card,
                            index = i,
                            size = cell,
                            textSize = numberSize,
                            isMarked = i in marked,
                            isWinning = i in winningCells,
                            isFlash = i in flashCells,
                            showMissing = (markupMode || editable) && card.type == BallType.B75 && card.isBlank(i),
                            onClick = onCellClick?.let { { it(i) } },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun GridCell(
    card: BingoCard,
    index: Int,
    size: Dp,
    textSize: TextUnit,
    isMarked: Boolean,
    isWinning: Boolean,
    isFlash: Boolean,
    showMissing: Boolean,
    onClick: (() -> Unit)?,
) {
    val shape = RoundedCornerShape(size * 0.22f)
    val ink = Appearance.dauberColor
    val solid = isMarked && !Appearance.seeThrough
    // Unread squares, flash squares and the blanks of a ticket each get their own fill.
    val fill = when {
        isFlash -> BingoColors.cardAmberSoft
        showMissing -> BingoColors.cardSoft
        card.isBlank(index) -> BingoColors.cardCreamDeep
        else -> BingoColors.cardPaper
    }
    val (outline, outlineWidth) = when {
        isWinning && Appearance.needsStrongWinOutline -> BingoColors.cardInk to 3.dp
        isWinning -> BingoColors.amber to 2.5.dp
        else -> BingoColors.cardLine to 1.dp
    }
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(fill)
            .border(outlineWidth, outline, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // A solid daub goes under the number, which turns white; a see-through one goes over it.
        if (solid) Daub(ink)
        val textColor = if (solid) Color.White else BingoColors.cardInk
        val first = card.cells.getOrElse(index) { 0 }
        val second = card.secondAt(index)
        when {
            card.isFree(index) -> CellText("FREE", textSize * 0.55f, if (solid) Color.White else BingoColors.red, lilitaOne)
            showMissing -> CellText("?", textSize, BingoColors.red, lilitaOne)
            // A double square shows its top and bottom numbers stacked.
            second > 0 -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                CellText(if (first > 0) "$first" else "–", textSize * 0.72f, textColor, nunito)
                CellText("$second", textSize * 0.72f, textColor, nunito)
            }
            first > 0 -> CellText("$first", textSize, textColor, nunito)
        }
        if (isMarked && !solid) Daub(ink.copy(alpha = 0.45f))
    }
}

@Composable
private fun Daub(color: Color) {
    Box(Modifier.fillMaxSize(0.86f).clip(CircleShape).background(color))
}

@Composable
private fun CellText(text: String, size: TextUnit, color: Color, family: androidx.compose.ui.text.font.FontFamily) {
    Text(
        text,
        color = color,
        fontSize = size,
        lineHeight = size,
        fontWeight = FontWeight.Black,
        fontFamily = family,
        softWrap = false,
        maxLines = 1,
    )
}
