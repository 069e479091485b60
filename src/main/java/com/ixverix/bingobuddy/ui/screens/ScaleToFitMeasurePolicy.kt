package com.ixverix.bingobuddy.ui.screens

import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.math.roundToInt

/**
 * Measure policy for [ScaleToFit] — a top-anchored scale-to-fit layer:
 *
 * - measures its single child with the height constraint unbounded, so the child reports
 *   its natural 1:1 height;
 * - if the child is taller than the offered height, reports bounds scaled to fit and places
 *   the child via `placeWithLayer`, so the scale is applied by the graphics layer;
 * - the child is centered horizontally and anchored to the top.
 */
internal object ScaleToFitMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Only the first measurable is used; an empty list makes first() throw.
        val child = measurables.first().measure(constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity))
        // Only scale DOWN: short content stays 1:1.
        val factor = if (constraints.hasBoundedHeight && child.height > constraints.maxHeight && child.height > 0) {
            // Example: a child 800 tall with maxHeight 600 gives factor 0.75.
            constraints.maxHeight.toFloat() / child.height.toFloat()
        } else {
            1f
        }
        // The reported size is the scaled size, clamped to the incoming constraints.
        val width = (child.width * factor).roundToInt().coerceIn(constraints.minWidth, constraints.maxWidth)
        val height = (child.height * factor).roundToInt().coerceIn(constraints.minHeight, constraints.maxHeight)
        return layout(width, height) {
            // The offset uses the unscaled width. Example: width 300, child 400 gives x = -50, and
            // scaling about the top centre fills 0 to 300.
            child.placeWithLayer((width - child.width) / 2, 0) {
                scaleX = factor
                scaleY = factor
                transformOrigin = TransformOrigin(0.5f, 0f)
            }
        }
    }
}
