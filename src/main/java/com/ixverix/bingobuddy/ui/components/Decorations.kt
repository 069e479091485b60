package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp

import com.ixverix.bingobuddy.ui.theme.BingoColors

// Decorative effects drawn with Canvas: a small spark ornament and a
// rotating sunburst.

/**
 * Three short amber spark rays fanning out from one edge of a fixed
 * 16x20 dp box. [mirrored] flips the side they start from and the
 * direction they point. Pure vector: three short round-capped strokes.
 */
@Composable
fun SparkTicks(
    modifier: Modifier = Modifier,
    color: Color = BingoColors.amber,
    mirrored: Boolean = false,
) {
    // Unmirrored, the rays sit on the right edge and point left into the box; mirrored, they start
    // at the left edge and point right.
    Canvas(modifier = modifier.size(width = 16.dp, height = 20.dp)) {
        val stroke = 2.2.dp.toPx()
        val cx = if (mirrored) 0f else size.width
        val dir = if (mirrored) 1f else -1f
        // Rays fan symmetrically about the vertical centre. At ±35° the outer end sits about 7.5
        // dp above or below centre, inside the 10 dp half-height.
        val cy = size.height / 2f
        // Three rays at different angles, classic spark.
        for (deg in listOf(-35f, 0f, 35f)) {
            val rad = Math.toRadians(deg.toDouble())
            // The 3 dp inner gap keeps the rays off the edge. The 13 dp outer end plus a 1.1 dp
            // round cap stays within the 16 dp width.
            val inner = 3.dp.toPx()
            val outer = 13.dp.toPx()
            drawLine(
                color = color,
                start = Offset(
                    x = cx + dir * (inner * kotlin.math.cos(rad)).toFloat(),
                    y = cy + (inner * kotlin.math.sin(rad)).toFloat(),
                ),
                end = Offset(
                    x = cx + dir * (outer * kotlin.math.cos(rad)).toFloat(),
                    y = cy + (outer * kotlin.math.sin(rad)).toFloat(),
                ),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * A slow amber sunburst: a soft radial glow with a ring of 32 thin rays
 * rotating once every 90 seconds. [intensity] scales the alpha of the
 * glow and the rays.
 */
@Composable
fun Sunburst(
    modifier: Modifier = Modifier,
    intensity: Float = 1f,
) {
    // The transition is remembered, so the rotation continues across recompositions instead of
    // restarting at 0.
    val transition = rememberInfiniteTransition(label = "sunburst")
    val angle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(90_000, easing = LinearEasing),
        ),
        label = "turn",
    )

    Canvas(modifier = modifier) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // The glow diameter is 1.5 times the shorter side. On a 200 px square it has radius 150
        // and reaches past the canvas edges.
        val radius = minOf(size.width, size.height) * 0.75f
        // Behind the rays, a soft amber glow underlies the sunburst.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    BingoColors.amberGlow.copy(alpha = intensity * 0.75f),
                    BingoColors.amberGlow.copy(alpha = intensity * 0.25f),
                    Color.Transparent,
                ),
                center = Offset(cx, cy),
                radius = radius,
            ),
            radius = radius,
            center = Offset(cx, cy),
        )
        // Rays rotate as a single rotated-Canvas transform. Each ray is a
        // thin triangle pointing outward.
        val rays = 32
        // Rays run from 0.42 to 1.25 of the radius; with radius 150 that is 63 to 187.5 px.
        val rayOuter = radius * 1.25f
        val rayInner = radius * 0.42f
        // Linear easing and a wrap from 360 to 0 give a steady turn with no visible jump at each
        // cycle.
        withTransform({ rotate(angle, Offset(cx, cy)) }) {
            for (i in 0 until rays) {
                // 32 rays are spaced 11.25° apart.
                val a = Math.toRadians(i * 360.0 / rays)
                // Each ray is 3.2° wide, leaving about 8° of gap between neighbours.
                val halfWidth = Math.toRadians(1.6)
                val a1 = a - halfWidth
                val a2 = a + halfWidth
                val tri = Path().apply {
                    moveTo(cx + (rayInner * kotlin.math.cos(a)).toFloat(),
                           cy + (rayInner * kotlin.math.sin(a)).toFloat())
                    lineTo(cx + (rayOuter * kotlin.math.cos(a1)).toFloat(),
                           cy + (rayOuter * kotlin.math.sin(a1)).toFloat())
                    lineTo(cx + (rayOuter * kotlin.math.cos(a2)).toFloat(),
                           cy + (rayOuter * kotlin.math.sin(a2)).toFloat())
                    close()
                }
                // The gradient is centred on the canvas, so each ray fades to transparent at its
                // tip.
                drawPath(
                    path = tri,
                    brush = Brush.radialGradient(
                        colors = listOf(
                            BingoColors.amber.copy(alpha = intensity * 0.42f),
                            Color.Transparent,
                        ),
                        center = Offset(cx, cy),
                        radius = rayOuter,
                    ),
                )
            }
        }
    }
}
