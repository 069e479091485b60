/*
 * Draws a full-width rounded Material 3 button whose pressed state drives a springy shrink and a
 * lower elevation, and whose click plays a haptic tick before calling the caller's handler.
 * Pressed state is read from an interaction source that this code creates and also hands to the
 * Button, so both see the same touches. Inside, a row places optional SparkTicks on both sides, an
 * optional icon, and a centered column with a one-line title and an optional subtitle. Each line
 * of text shrinks to fit instead of wrapping. When disabled, the container and text switch to
 * muted theme colors.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * Big, chunky 3D-feeling button.
 * Tactile press feedback, optional icon, optional celebratory ticks.
 */
@Composable
fun FestiveButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    sparkle: Boolean = false,
    height: Dp = 62.dp,
    containerColor: Color = BingoColors.red,
    contentColor: Color = Color.White,
    subtitle: String? = null
) {
    // This same remembered source is passed to Button below, so the pressed flag read next tracks
    // touches on the button itself; it is remembered so that recomposition does not replace it and
    // lose that state.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // The spring targets 0.96 while pressed and 1 otherwise; the medium-bouncy damping makes it
    // overshoot a little on release before it settles.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.96f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = 700f),
        label = "press"
    )
    // Read here during composition, because a CompositionLocal cannot be read inside the onClick
    // lambda.
    val haptics = LocalHapticFeedback.current

    // The scale is applied in graphicsLayer, so the shrink only changes drawing and leaves layout
    // untouched; reading scale inside the layer block means each animation frame redraws the layer
    // without re-measuring.
    Button(
        onClick = {
            haptics.performHapticFeedback(HapticFeedbackType.ContextClick)
            onClick()
        },
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .graphicsLayer { scaleX = scale; scaleY = scale },
        enabled = enabled,
        shape = RoundedCornerShape(24.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = BingoColors.dot,
            disabledContentColor = BingoColors.inkMuted
        ),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = 4.dp, pressedElevation = 1.dp),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp),
        interactionSource = interactionSource
    ) {
        // BasicText does not take the Button's content color, so the color is passed explicitly;
        // when disabled it matches disabledContentColor.
        val titleColor = if (enabled) contentColor else BingoColors.inkMuted
        // Let text shrink a touch so labels stay on a single line.
        val titleMax = if (sparkle) 22.sp else 18.sp
        // With a 1sp step, a sparkle title tries 22, 21, … down to 11sp and keeps the largest size
        // that fits on one line; past 11sp it still stays on one line.
        val titleMin = 11.sp
        val density = LocalDensity.current
        // Converting dp to sp ties the subtitle size to display density instead of the user's font
        // scale. At a font scale of 1.3 this gives about 10sp, which still draws about 13dp tall.
        val sub = with(density) { 13.dp.toSp() }
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (sparkle) {
                SparkTicks(color = BingoColors.amberGlow)
                Spacer(Modifier.width(10.dp))
            }
            icon?.let {
                Icon(it, contentDescription = null, modifier = Modifier.size(22.dp))
                Spacer(Modifier.width(8.dp))
            }
            // Weight with fill = false lets the column shrink to the width left over after the
            // ticks and icon without stretching to fill it, which gives auto-sizing a bounded
            // width to fit against.
            Column(
                modifier = Modifier.weight(1f, fill = false),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BasicText(
                    text = text,
                    style = TextStyle(
                        fontSize = titleMax,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = nunito,
                        textAlign = TextAlign.Center
                    ),
                    softWrap = false,
                    maxLines = 1,
                    color = { titleColor },
                    autoSize = TextAutoSize.StepBased(
                        minFontSize = titleMin,
                        maxFontSize = titleMax,
                        stepSize = 1.sp
                    )
                )
                if (subtitle != null) {
                    // Setting lineHeight equal to the font size keeps the subtitle tight under the
                    // title; auto-sizing steps down by 0.5sp from that size to 9sp.
                    BasicText(
                        text = subtitle,
                        style = TextStyle(
                            fontSize = sub,
                            fontWeight = FontWeight.Bold,
                            fontFamily = nunito,
                            textAlign = TextAlign.Center,
                            lineHeight = sub
                        ),
                        softWrap = false,
                        maxLines = 1,
                        color = { titleColor.copy(alpha = 0.88f) },
                        autoSize = TextAutoSize.StepBased(
                            minFontSize = 9.sp,
                            maxFontSize = sub,
                            stepSize = 0.5.sp
                        )
                    )
                }
            }
            if (sparkle) {
                Spacer(Modifier.width(10.dp))
                // The mirrored ticks on the trailing side match the leading ones, so the text
                // column sits centered between them.
                SparkTicks(color = BingoColors.amberGlow, mirrored = true)
            }
        }
    }
}
