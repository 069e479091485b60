package com.ixverix.bingobuddy.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.Nunito

/** Pattern diagrams are fixed to the 5×3 card grid. */
private const val SIZE = 5

/**
 * Indexed by column, so it needs at least SIZE entries or the header and cell labels go out of
 * bounds.
 */
private val ORDINALS90 = listOf("1st", "2nd", "3rd", "4th", "5th")

/**
 * An infinite end x makes Compose stretch the gradient to the right edge of whatever it fills. The
 * y end is fixed at 400 px.
 */
private val BlueGradient = Brush.linearGradient(
    listOf(BingoColors.blue, BingoColors.blueStrong),
    start = Offset(0f, 0f),
    end = Offset(Float.POSITIVE_INFINITY, 400f),
)

// ---- 90-Ball 5×3 grid -------------------------------------------------------

@Composable
private fun DrawGrid90(
    lit: Set<Int>,
    onToggle: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Indexed by row, so its size must match the repeat(3) below.
    val clues = listOf("Top", "Middle", "Bottom")
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(BingoColors.paper)
            .border(1.dp, BingoColors.line, RoundedCornerShape(14.dp))
            .padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // Column ordinal labels.
        Row(Modifier.fillMaxWidth().height(36.dp)) {
            // Stands in for the row-label column so the ordinals sit roughly above the cells. Rows
            // use a fixed 52.dp label, so widths are not matched exactly.
            Box(Modifier.weight(0.9f))
            repeat(SIZE) { c ->
                Box(
                    Modifier.weight(1f).fillMaxSize().padding(start = if (c == 0) 2.dp else 0.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        ORDINALS90[c], color = BingoColors.ink, fontFamily = Nunito,
                        fontWeight = FontWeight.Black, fontSize = 14.sp,
                    )
                }
            }
        }

        repeat(3) { r ->
            Row(Modifier, horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    clues[r], color = BingoColors.inkMuted, fontFamily = Nunito, fontWeight = FontWeight.ExtraBold,
                    fontSize = 12.sp, modifier = Modifier.width(52.dp).padding(end = 2.dp),
                )
                // Cells are indexed row by row, 0 to 14. For example, Bottom row (r = 2) and 4th
                // number (c = 3) give 2 * 5 + 3 = 13. The toggled set must use the same indexing.
                repeat(SIZE) { c ->
                    val idx = r * SIZE + c
                    // The label doubles as the accessible text, e.g. "Top row, 1st number".
                    DrawCell(
                        on = idx in lit, free = false,
                        label = "${clues[r]} row, ${ORDINALS90[c]} number",
                        onClick = { onToggle(idx) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

@Composable
private fun DrawCell(
    on: Boolean,
    free: Boolean,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(11.dp)
    val fill = when {
        on -> Modifier.background(BlueGradient)
        else -> Modifier.background(BingoColors.cream)
    }
    // Free cells never draw a visible border, whether on or off.
    val borderColor = when {
        free -> Color.Transparent
        on -> BingoColors.blue
        else -> BingoColors.lineStrong
    }
    // Light text only on the blue fill of a lit, non-free cell. Free cells show an icon instead.
    val numberColor = if (on && !free) BingoColors.paper else BingoColors.ink

    // Remembered so the same source survives recomposition. Passing indication = null below
    // removes the press ripple.
    val interaction = remember { MutableInteractionSource() }

    // Width comes from the caller's weight, and aspectRatio makes the height match, giving square
    // cells.
    Box(modifier = modifier.aspectRatio(1f)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(shape)
                .then(fill)
                .border(1.5.dp, borderColor, shape)
                .selectable(selected = on, interactionSource = interaction, indication = null, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // DrawGrid90 always passes free = false, so its cells take the dot branch.
            if (free) {
                Icon(
                    Icons.Filled.Check, contentDescription = null,
                    tint = if (on) BingoColors.paper else BingoColors.blue, modifier = Modifier.size(22.dp),
                )
            } else {
                Text(
                    "·", color = numberColor, fontFamily = Nunito, fontWeight = FontWeight.Black,
                    fontSize = 17.sp,
                )
            }
        }
        // Corner "on" tick
        AnimatedVisibility(
            visible = on && !free,
            enter = scaleIn(spring(dampingRatio = 0.55f, stiffness = 600f), initialScale = 0.3f),
            exit = scaleOut(targetScale = 0.3f),
            modifier = Modifier.align(Alignment.TopEnd).offset(x = 4.dp, y = (-4).dp),
        ) {
            // A small green badge marks lit non-free cells. It springs in from 30% scale and sits
            // slightly outside the top-right corner.
            Box(
                Modifier
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(BingoColors.green)
                    .border(2.dp, BingoColors.cream, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Check, contentDescription = null, tint = BingoColors.paper,
                    modifier = Modifier.size(12.dp),
                )
            }
        }

    }
}
