/*
 * Draws small dot-grid previews of bingo patterns on a Compose Canvas. ChoiceThumbnail picks the
 * renderer from the GameChoice kind: built-ins go to PatternThumbnail, custom 90-ball markings to
 * TicketThumbnail, and other custom and multi choices to ShapeThumbnail. Each renderer finds a
 * square cell size that fits the grid, centres the grid with x and y offsets, and draws one circle
 * per cell. Cells are indexed row-major as row * cols + col, and that same index is used to test
 * the lit set and the sample card's blanks.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.GamePattern
import com.ixverix.bingobuddy.ui.theme.BingoColors
import kotlin.math.max
import kotlin.math.min

@Composable
fun PatternThumbnail(pattern: GamePattern, modifier: Modifier = Modifier, size: Dp = 64.dp) {
    val cols = pattern.type.cols
    val rows = pattern.type.rows
    // Keyed on pattern, so previewCells is read again only when a different pattern is passed in.
    val cells = remember(pattern) { pattern.previewCells }
    // For 90-ball we render real ticket thirds: blank cells show as a faint dot
    // so the highlighted (red) cells visibly form the pattern / the quota, not a block.
    val card = remember(pattern.type) { GamePattern.sampleCard(pattern.type) }

    Canvas(modifier = modifier.size(size)) {
        // Taking the smaller per-axis size keeps cells square. For a 9×3 grid on a 64×64 px
        // canvas, min(7.11, 21.3) = 7.11, so offsetY = (64 − 21.3) / 2 ≈ 21.3 and the strip sits
        // vertically centred.
        val cellSize = min(this.size.width / cols, this.size.height / rows)
        val offsetX = (this.size.width - cols * cellSize) / 2f
        val offsetY = (this.size.height - rows * cellSize) / 2f
        val radius = cellSize * 0.4f
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                val filled = row * cols + col in cells
                // Only 90-ball patterns check the sample card, so other ball types never draw
                // faint cells.
                val isBlank = pattern.type == BallType.B90 && card.isBlank(row * cols + col)
                // The blank check comes first, so a blank cell draws faint even when its index is
                // in cells.
                val color = if (isBlank) {
                    BingoColors.dot.copy(alpha = 0.45f)
                } else if (!filled) {
                    BingoColors.dot
                } else if (pattern.isQuota) {
                    BingoColors.amber
                } else when {
                    pattern == GamePattern.BLACKOUT && row == 0 -> BingoColors.redBright.copy(alpha = 0.7f)
                    pattern == GamePattern.TWO_LINES && row == 1 -> BingoColors.amber
                    else -> BingoColors.red
                }
                // Blank cells shrink to 45% of the normal radius.
                val r = if (isBlank) radius * 0.45f else radius
                drawCircle(
                    color = color,
                    radius = r,
                    center = Offset(offsetX + col * cellSize + cellSize / 2f, offsetY + row * cellSize + cellSize / 2f),
                )
            }
        }
    }
}

@Composable
fun ChoiceThumbnail(choice: GameChoice, modifier: Modifier = Modifier, size: Dp = 64.dp) {
    when (choice) {
        is GameChoice.Builtin -> PatternThumbnail(choice.pattern, modifier, size)
        is GameChoice.Custom -> {
            // Custom patterns use thumbnailCells rather than previewCells, read again only when
            // the custom pattern changes.
            val cells = remember(choice.pattern) { choice.pattern.thumbnailCells }
            if (choice.pattern.type == BallType.B90) {
                TicketThumbnail(cells, modifier, size)
            } else {
                ShapeThumbnail(cells, modifier, size)
            }
        }
        is GameChoice.Multi -> {
            val cells = remember(choice.spec) { choice.spec.previewCells }
            ShapeThumbnail(cells, modifier, size)
        }
    }
}

/** A generic 5×5-ish shape dot-grid. Lit cells in red/amber. */
@Composable
fun ShapeThumbnail(lit: Set<Int>, modifier: Modifier = Modifier, size: Dp = 64.dp, accent: Boolean = false, rows: Int = 5, cols: Int = 5) {
    Canvas(modifier = modifier.size(size)) {
        // Unlike PatternThumbnail, the shorter canvas side is split by the longer grid dimension;
        // a 5×5 grid on 64 px gives 12.8 px cells.
        val cs = min(this.size.width, this.size.height) / max(rows, cols)
        val r = cs * 0.4f
        val ox = (this.size.width - cols * cs) / 2f
        val oy = (this.size.height - rows * cs) / 2f
        for (row in 0 until rows) for (col in 0 until cols) {
            val k = row * cols + col
            // Unlit cells are always the plain dot; accent only changes lit cells from red to
            // amber.
            val color = if (k !in lit) BingoColors.dot else if (accent) BingoColors.amber else BingoColors.red
            drawCircle(color, r, Offset(ox + col * cs + cs / 2f, oy + row * cs + cs / 2f))
        }
    }
}

/**
 * A 90-ball custom marking thumbnail rendered as the real 9×3 ticket (blank
 * cells as faint dots so the lit cells read true, not a solid block).
 */
@Composable
fun TicketThumbnail(lit: Set<Int>, modifier: Modifier = Modifier, size: Dp = 64.dp) {
    // Remembered with no key, so the sample card is built once and kept across recompositions.
    val card = remember { GamePattern.sampleCard(BallType.B90) }
    Canvas(modifier = modifier.size(size)) {
        val cs = min(this.size.width / 9f, this.size.height / 3f)
        val r = cs * 0.4f
        val ox = (this.size.width - 9 * cs) / 2f
        val oy = (this.size.height - 3 * cs) / 2f
        for (row in 0 until 3) for (col in 0 until 9) {
            val k = row * 9 + col
            val isBlank = card.isBlank(k)
            val isLit = k in lit
            // Lit takes precedence over blank: a lit blank cell draws full-size red, and only
            // unlit blanks turn faint and shrink.
            val color = when {
                isBlank && !isLit -> BingoColors.dot.copy(alpha = 0.45f)
                isBlank -> BingoColors.red
                isLit -> BingoColors.red
                else -> BingoColors.dot
            }
            val rr = if (isBlank && !isLit) r * 0.45f else r
            drawCircle(color, rr, Offset(ox + col * cs + cs / 2f, oy + row * cs + cs / 2f))
        }
    }
}
