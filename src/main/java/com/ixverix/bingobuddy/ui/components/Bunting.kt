/*
 * Draws a decorative bunting banner: two rope arcs, each spanning half the canvas width, with six
 * triangular pennants hung along each arc. An infinite transition drives a single sway value back
 * and forth, and every pennant is rotated by it about its hanging point, so the row swings on each
 * frame.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixverix.bingobuddy.ui.theme.BingoColors

@Composable
fun Bunting(modifier: Modifier = Modifier, height: Dp = 64.dp) {
    val anim = rememberInfiniteTransition(label = "bunting")
    // Sway eases from -1 to 1 over 2.6 s and then back, so one full swing there and back takes 5.2
    // s.
    val sway by anim.animateFloat(-1f, 1f, infiniteRepeatable(tween(2600, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "sway")
    val flagColors = listOf(BingoColors.red, BingoColors.amber, BingoColors.orange, BingoColors.redBright, BingoColors.amber)

    Canvas(modifier = modifier.fillMaxWidth().height(height)) {
        val w = size.width
        val top = 2.dp.toPx() * -1f          // anchor slightly above
        val sag = size.height * 0.34f
        val flagW = 19.dp.toPx()
        val flagH = 24.dp.toPx()

        // Counted across both strings, so the colour cycle carries on from the first arc into the
        // second instead of restarting.
        var flagIndex = 0
        // two sagging strings across the screen
        for (s in 0 until 2) {
            val left = s * (w / 2f)
            val right = left + w / 2f
            val cx = (left + right) / 2f
            // A quadratic curve only reaches halfway to its control point, so doubling sag here
            // puts the rope's lowest point exactly sag below top; at the default 64dp height that
            // is about 21.8dp.
            val cy = top + 2f * sag            // quadratic control → arc sag
            val path = Path().apply {
                moveTo(left, top)
                quadraticBezierTo(cx, cy, right, top)
            }
            drawPath(path, BingoColors.rope, style = Stroke(width = 1.5.dp.toPx()))

            // flags strung along this segment, hanging from the rope
            val n = 6
            for (i in 0 until n) {
                // t takes the values 1/12, 3/12 … 11/12, which centres each pennant in one of six
                // equal slices of the arc and keeps them off the rope's ends.
                val t = (i + 0.5f) / n.toFloat()
                // point on quadratic bezier
                val px = (1 - t) * (1 - t) * left + 2 * (1 - t) * t * cx + t * t * right
                val py = (1 - t) * (1 - t) * top + 2 * (1 - t) * t * cy + t * t * top
                // Twelve pennants share five colours, so index 5 returns to the first colour.
                val col = flagColors[(flagIndex++) % flagColors.size]
                // Neighbours get opposite signs, so at the ends of the sway alternate pennants
                // lean 5 degrees in opposite directions.
                val tilt = sway * 5f * (if (i % 2 == 0) 1f else -1f)

                // draw rotated pennant
                withTransform({ rotate(tilt, pivot = androidx.compose.ui.geometry.Offset(px, py)) }) {
                    // A downward triangle with a flat top edge flagW wide, centred on the rope
                    // point, and its tip flagH below it.
                    val pennant = Path().apply {
                        moveTo(px - flagW / 2, py)
                        lineTo(px + flagW / 2, py)
                        lineTo(px, py + flagH)
                        close()
                    }
                    drawPath(pennant, col)
                }
            }
        }
    }
}
