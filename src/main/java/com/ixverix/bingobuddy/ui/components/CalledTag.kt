/*
 * Renders the most recent call as a sign hanging from a pin, which swings whenever the call
 * counter moves to a non-zero value. A remembered rotation value is driven by an effect keyed on
 * the counter and read inside the graphics layer block, so per-frame tilt changes stay in the
 * layer phase instead of recomposing the text. The label feeds both the header line and an
 * animated number slot, with null meaning nothing has been called yet. The polite live region lets
 * accessibility services announce the new content.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

/** Hanging sign showing the last called number. Swings each time [callCount]
 *  changes to a non-zero value. */
@Composable
fun CalledTag(label: String?, callCount: Int, modifier: Modifier = Modifier) {
    // Remembered so the rotation survives recomposition; starting at 0 keeps the sign level on
    // first display.
    val tilt = remember { androidx.compose.animation.core.Animatable(0f) }
    // Relaunches on every change of callCount, cancelling any swing still running, so rapid calls
    // restart from the full tilt.
    androidx.compose.runtime.LaunchedEffect(callCount) {
        // Zero never swings: the first composition with 0, or a counter dropping back to 0, leaves
        // the sign still.
        if (callCount != 0) {
            tilt.snapTo(9f)
            // A damping ratio of 0.22 is well below 1, so the sign overshoots past level several
            // times before settling; stiffness 120 keeps each swing slow.
            tilt.animateTo(0f, androidx.compose.animation.core.spring(dampingRatio = 0.22f, stiffness = 120f))
        }
    }
    // The whole sign swings from its top centre, where the cord hangs.
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier = modifier.graphicsLayer { rotationZ = tilt.value; transformOrigin = androidx.compose.ui.graphics.TransformOrigin(0.5f, 0f) },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Hanging cord: two threads from the pin down to the sign's corners.
        Box(Modifier.size(72.dp, 26.dp), contentAlignment = Alignment.TopCenter) {
            // The threads run from (36, 6) dp to (4, 26) dp and (68, 26) dp, meeting the sign's
            // top edge near both sides.
            Canvas(Modifier.size(72.dp, 26.dp)) {
                val cx = size.width / 2f
                val col = BingoColors.ink.copy(alpha = 0.7f)
                // The 13 dp pin is centred at the top and spans 0 to 13 dp, so the threads start
                // hidden under it.
                val y0 = 6.dp.toPx()
                drawLine(col, Offset(cx, y0), Offset(4.dp.toPx(), size.height), strokeWidth = 2.dp.toPx(), cap = StrokeCap.Round)
                drawLine(col, Offset(cx, y0), Offset(size.width - 4.dp.toPx(), size.height), strokeWidth = 2.dp.toPx(), cap = StrokeCap.Round)
            }
            // Red pin the cord hangs from.
            Box(Modifier.size(13.dp).clip(CircleShape).background(BingoColors.redShade))
        }

        // Sign: a red mat around an inner bordered panel.
        Box(
            Modifier
                .widthIn(min = 196.dp)
                .shadow(elevation = 6.dp, shape = shape)
                .clip(shape)
                .background(BingoColors.red)  // the coloured mat border around the inner frame
                .padding(5.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(BingoColors.surface)
                .border(1.dp, BingoColors.redSoft, RoundedCornerShape(10.dp))
                .padding(horizontal = 18.dp, vertical = 6.dp)
                .semantics { liveRegion = LiveRegionMode.Polite },
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Null selects the waiting text; any string, even an empty one, selects the called
                // text.
                Text(if (label == null) "Waiting for the caller" else "Just called",
                    fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = nunito, color = BingoColors.ink)
                androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                    SparkTicks(color = BingoColors.amberGlow)
                    androidx.compose.foundation.layout.Spacer(Modifier.width(10.dp))
                    // The transition runs only when the target string changes. Calling the same
                    // label twice swings the sign but shows no number animation. The new value
                    // scales up from 60 % with a bouncy spring and fades in while the old one
                    // fades out.
                    AnimatedContent(
                        targetState = label ?: "—",
                        transitionSpec = { (scaleIn(initialScale = 0.6f, animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy)) + fadeIn()) togetherWith fadeOut() },
                        label = "called",
                    ) { v ->
                        Text(
                            v, fontSize = 56.sp, fontWeight = FontWeight.Black,
                            letterSpacing = 0.5.sp, fontFamily = nunito, color = BingoColors.ink,
                        )
                    }
                    androidx.compose.foundation.layout.Spacer(Modifier.width(10.dp))
                    // Differs from the left SparkTicks only by mirrored = true.
                    SparkTicks(color = BingoColors.amberGlow, mirrored = true)
                }
                // Adds 2 dp of space below the number row inside the panel.
                androidx.compose.foundation.layout.Spacer(Modifier.height(2.dp))
            }
        }
    }
}
