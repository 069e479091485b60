/*
 * Draws a progress meter for a number of marked squares out of a total. Up to 8 squares it shows a
 * row of bulbs on a drawn wire, and above 8 it shows an animated fill bar. Both branches attach
 * the same content description. Each bulb animates its own fill colour and, when lit, adds a halo
 * and a highlight.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ixverix.bingobuddy.ui.theme.BingoColors
import kotlin.ranges.coerceAtLeast

/**
 * A string-of-lights progress meter. Lit bulbs glow amber (with a soft
 * radial halo); unlit bulbs stay dim. With more than 8 squares it shows a
 * progress bar instead of bulbs. The marked count is exposed as the content
 * description.
 */
@Composable
fun StringOfLights(
    lit: Int,
    total: Int,
    modifier: Modifier = Modifier,
) {
    // A zero or negative total becomes 1, so the division below cannot divide by zero and at least
    // one bulb is drawn; for example, total 0 reads "0 of 1 squares marked".
    val clampedTotal = total.coerceAtLeast(1)
    val description = "$lit of $clampedTotal squares marked"

    // A total of 8 still gets bulbs, and 9 switches to the bar.
    if (clampedTotal > 8) {
        // Progress fallback — a glowing fill on a dark track.
        val fraction by animateFloatAsState(
            targetValue = lit / clampedTotal.toFloat(),
            animationSpec = tween(500),
            label = "bar",
        )
        // The track takes 72% of the available width; the fill box inside it sizes against the
        // track, so 0.25 covers a quarter of the track.
        Box(
            modifier = modifier
                .fillMaxWidth(0.72f)
                .height(14.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(BingoColors.dot)
                .semantics { contentDescription = description },
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(14.dp)
                    .clip(RoundedCornerShape(7.dp))
                    .background(
                        Brush.horizontalGradient(listOf(BingoColors.amber, BingoColors.amberGlow)),
                    ),
            )
        }
        // Returning here keeps the bulb row from also being drawn under the bar.
        return
    }

    Row(
        modifier = modifier
            .semantics { contentDescription = description }
            .drawBehind {
                // The "wire" the bulbs hang from.
                val midY = size.height / 2f
                // The wire runs along the row's vertical centre, inset 12 dp from each end, and is
                // drawn behind the bulbs.
                drawLine(
                    color = BingoColors.dot,
                    start = Offset(12.dp.toPx(), midY),
                    end = Offset(size.width - 12.dp.toPx(), midY),
                    strokeWidth = 3.dp.toPx(),
                )
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A bulb is on when its index is below lit: lit 3 lights indexes 0 to 2, and lit at or
        // above the total lights every bulb.
        repeat(clampedTotal) { index ->
            Bulb(
                isOn = index < lit,
                modifier = Modifier.padding(horizontal = 11.dp),
            )
        }
    }
}

/**
 * Layers a 26 dp halo, an 18 dp coloured disc and an 8 dp highlight, all centred in one box.
 */
@Composable
private fun Bulb(isOn: Boolean, modifier: Modifier = Modifier) {
    // Fill colour fades between the dim dot colour and amber.
    val fill by animateColorAsState(
        targetValue = if (isOn) BingoColors.amber else BingoColors.dot,
        animationSpec = tween(400),
        label = "bulb",
    )
    // The 18 dp disc sits centred over the 26 dp halo, which has a radius of 13 dp, so the glow
    // shows as a ring about 4 dp wide.
    Box(modifier = modifier.size(26.dp), contentAlignment = Alignment.Center) {
        // The halo appears and disappears at once, while the fill colour fades over 400 ms.
        if (isOn) {
            // Soft halo behind a lit bulb.
            Canvas(modifier = Modifier.size(26.dp)) {
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(BingoColors.amberGlow, Color.Transparent),
                    ),
                    radius = size.minDimension / 2f,
                )
            }
        }
        Box(
            modifier = Modifier
                .size(18.dp)
                .clip(CircleShape)
                .background(fill),
            contentAlignment = Alignment.Center,
        ) {
            // The highlight is drawn only on lit bulbs, so unlit bulbs stay a plain dim disc.
            if (isOn) {
                // Tiny specular highlight.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.55f)),
                )
            }
        }
    }
}
