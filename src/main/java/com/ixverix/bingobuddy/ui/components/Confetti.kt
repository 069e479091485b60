/*
 * Animates falling confetti over the canvas: a fixed list of pieces is generated once and kept
 * across recompositions, and one looping 0-to-1 clock drives them all. On each frame, every piece
 * derives its height, sideways wobble and rotation from that clock plus its own speed and offset.
 * It is then drawn as either a circle or a spinning rectangle.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.withTransform

import com.ixverix.bingobuddy.ui.theme.BingoColors

import kotlin.random.Random

@Composable
fun Confetti(modifier: Modifier = Modifier, count: Int = 70) {
    val pieces = remember {
        val colors = listOf(BingoColors.red, BingoColors.amber, BingoColors.orange, BingoColors.amberGlow, BingoColors.redBright)
        // A fixed seed gives the same layout every time the composable enters composition.
        val rng = Random(7)
        List(count) {
            // Speeds lie in 0.55–1.35 and spin in -360 to 360 degrees; about 30% of pieces are
            // circles.
            Piece(
                x = rng.nextFloat(),
                offset = rng.nextFloat(),
                speed = 0.55f + rng.nextFloat() * 0.8f,
                drift = rng.nextFloat() * 6.28f,
                size = 7f + rng.nextFloat() * 10f,
                spin = -360f + rng.nextFloat() * 720f,
                color = colors[rng.nextInt(colors.size)],
                isCircle = rng.nextFloat() < 0.3f
            )
        }
    }

    val t by rememberInfiniteTransition(label = "confetti").animateFloat(0f, 1f, infiniteRepeatable(tween(6000, easing = LinearEasing)), label = "t")

    Canvas(modifier = modifier) {
        for (p in pieces) {
            // Each piece wraps at its own rate, and offset staggers the pieces so they don't fall
            // in step.
            val phase = (t * p.speed + p.offset) % 1f
            // For example, phase 0 gives -40 and phase 1 gives height + 40, so pieces enter and
            // leave out of view.
            val y = (phase * (size.height + 80f)) - 40f
            // The wobble is ±22px, and 12 radians per fall is nearly two sine periods.
            val x = p.x * size.width + kotlin.math.sin(p.drift + phase * 12f) * 22f
            // For example, size 11 at density 2 gives 10px.
            val s = p.size * density / 2.2f
            if (p.isCircle) {
                drawCircle(p.color, radius = s / 2f, center = Offset(x, y))
            } else {
                withTransform({
                    // The angle grows with phase, so a rectangle turns through its full spin over
                    // one fall.
                    rotate(p.spin * phase, pivot = Offset(x, y))
                }) {
                    // The rectangle is 0.7 as tall as it is wide, and the s*0.35 offset centres it
                    // vertically on (x, y).
                    drawRect(p.color, topLeft = Offset(x - s / 2f, y - s * 0.35f), size = Size(s, s * 0.7f))
                }
            }
        }
    }
}
