/*
 * Draws a red scoreboard card from a HistoryStats record, with animated bulbs around its edge.
 * MarqueeScoreboard stacks the MarqueeBulbs canvas under a column of three StatCell entries and a
 * caption. The outer Box builds one spoken sentence from the stats, and the inner Column clears
 * its own semantics so screen readers hear only that sentence. MarqueeBulbs runs its own infinite
 * animation and lays out bulbs from the Box's measured size on every frame.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.model.HistoryStats
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito
import kotlin.math.floor
import kotlin.math.max

/**
 * A red, amber-lit scoreboard panel with the record of HistoryStats.
 */
@Composable
fun MarqueeScoreboard(stats: HistoryStats, modifier: Modifier = Modifier) {
    // One shape feeds both shadow and clip, so the shadow outline matches the rounded corners.
    val shape = RoundedCornerShape(24.dp)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(elevation = 8.dp, shape = shape, ambientColor = BingoColors.redShade, spotColor = BingoColors.redShade)
            .clip(shape)
            .background(
                Brush.verticalGradient(listOf(BingoColors.redBright, BingoColors.red, BingoColors.redShade)),
            )
            .semantics(mergeDescendants = true) {
                // Gives, for example, "3 games played, 1 wins, fastest win in 12 calls"; a null
                // fastestWin ends the sentence with "no wins yet".
                contentDescription =
                    "${stats.games} games played, ${stats.wins} wins, " +
                        (stats.fastestWin?.let { "fastest win in $it calls" } ?: "no wins yet")
            },
    ) {
        // drawn behind the stats
        MarqueeBulbs(modifier = Modifier.matchParentSize())
        // The empty clearAndSetSemantics block drops the child texts from accessibility, so the
        // parent description is the only thing read.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 26.dp, vertical = 24.dp)
                .clearAndSetSemantics { },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "SCOREBOARD",
                color = BingoColors.amberGlow,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                fontFamily = nunito,
                letterSpacing = 3.sp,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                StatCell(stats.games.toString(), "Games", highlight = false)
                StatCell(stats.wins.toString(), "Wins", highlight = true)
                // An en dash fills the cell when there is no fastest win.
                StatCell(stats.fastestWin?.toString() ?: "–", "Fastest", highlight = false)
            }
            // The zero-games branch is checked first, so an empty history shows the invitation
            // instead of a win rate.
            val caption = when {
                stats.games == 0 -> "Finish a game to light up the board"
                stats.fastestWin != null -> "${stats.winRate}% win rate · fastest Bingo in ${stats.fastestWin} calls"
                else -> "${stats.winRate}% win rate · your first Bingo is coming"
            }
            Text(
                caption,
                modifier = Modifier.padding(top = 6.dp),
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = nunito,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun StatCell(value: String, label: String, highlight: Boolean = false) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // maxLines = 1 keeps a long count at 44sp from wrapping inside its cell.
        Text(
            value,
            color = if (highlight) BingoColors.amberGlow else Color.White,
            fontSize = 44.sp,
            fontFamily = lilitaOne,
            maxLines = 1,
        )
        Text(
            label.uppercase(),
            color = Color.White.copy(alpha = 0.75f),
            fontSize = 11.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = nunito,
            letterSpacing = 1.5.sp,
        )
    }
}

/**
 * Lit bulbs marching around the panel perimeter; every third bulb is lit and the
 * three-step cycle repeats every 1.2s.
 */
@Composable
private fun MarqueeBulbs(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "marquee")
    // Phase rises linearly from 0 to 3 over 1200 ms and then restarts at 0, so floor(phase) holds
    // each step 0, 1 and 2 for 400 ms.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 3f,
        animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing)),
        label = "phase",
    )
    Canvas(modifier = modifier) {
        val pad = 10.dp.toPx()
        val spacing = 20.dp.toPx()
        val w = size.width
        val h = size.height
        val innerW = w - 2 * pad
        val innerH = h - 2 * pad
        // The count of gaps across the top is never below 2; for example, innerW = 300px with
        // spacing = 60px gives 5 gaps and 6 top bulbs.
        val topCount = max(2, floor(innerW / spacing).toInt())
        // With only one gap down each side, the side loops add nothing and the sides have corner
        // bulbs only.
        val sideCount = max(1, floor(innerH / spacing).toInt())

        val bulbs = mutableListOf<Offset>()
        // top (left→right), right (top→bottom), bottom (right→left), left (bottom→top)
        for (i in 0..topCount) bulbs += Offset(pad + innerW * i / topCount, pad)
        for (i in 1 until sideCount) bulbs += Offset(pad + innerW, pad + innerH * i / sideCount)
        for (i in topCount downTo 0) bulbs += Offset(pad + innerW * i / topCount, pad + innerH)
        for (i in (sideCount - 1) downTo 1) bulbs += Offset(pad, pad + innerH * i / sideCount)

        // Truncating phase gives 0, 1 or 2. Phase stays below 3 while it runs.
        val activeStep = floor(phase).toInt()
        val r = 3.4f.dp.toPx()
        bulbs.forEachIndexed { i, p ->
            val lit = (i + activeStep) % 3 == 0
            if (lit) {
                // The soft halo at three times the bulb radius is drawn before the core, so the
                // bright dot sits on top of it.
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(BingoColors.amberGlow.copy(alpha = 0.8f), Color.Transparent),
                        center = p,
                        radius = r * 3f,
                    ),
                    radius = r * 3f,
                    center = p,
                )
            }
            // Every bulb gets a core circle: full amber glow when lit, and dim translucent amber
            // otherwise.
            drawCircle(
                color = if (lit) BingoColors.amberGlow else BingoColors.amber.copy(alpha = 0.45f),
                radius = r,
                center = p,
            )
        }
    }
}
