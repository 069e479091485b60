package com.ixverix.bingobuddy.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.BingoType
import com.ixverix.bingobuddy.ui.theme.Nunito

// Draws one pattern cell: a checkbox-like toggle with an animated disc, an optional "FREE" label and a check mark.
@Composable
private fun DrawCell(
    isOn: Boolean,
    isFree: Boolean,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A damping ratio of 0.5 lets the spring overshoot, so the disc briefly scales past full size
    // before settling at 1 when turned on.
    val progress by animateFloatAsState(
        targetValue = if (isOn) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 600f),
        label = "disc",
    )
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(9.dp))
            .background(if (isOn) BingoColors.redTint else BingoColors.surface)
            .border(1.dp, if (isOn) BingoColors.redSoft else BingoColors.line, RoundedCornerShape(9.dp))
            .toggleable(value = isOn, role = Role.Checkbox, onValueChange = { onClick() })
            .semantics {
                // A free cell is announced as "Free space" whatever label is passed.
                contentDescription = if (isFree) "Free space" else label
            },
        contentAlignment = Alignment.Center,
    ) {
        // The FREE text shows only while a free cell is off, so the disc never draws over it.
        val isFreeUnselected = isFree && !isOn
        if (isFreeUnselected) {
            Text(
                "FREE",
                fontFamily = Nunito,
                fontWeight = FontWeight.Black,
                fontSize = 11.sp,
                color = BingoColors.inkMuted,
            )
        }
        // The disc fills 72% of the cell and the check 60% of that, about 43% of the cell.
        Box(
            modifier = Modifier
                .fillMaxSize(0.72f)
                .graphicsLayer {
                    // The disc is always composed, and a scale of 0 hides it when off, so the disc
                    // and its check grow and shrink in place.
                    scaleX = progress
                    scaleY = progress
                }
                .clip(CircleShape)
                .background(BingoColors.red),
            contentAlignment = Alignment.Center,
        ) {
            // No description here, because the cell's own semantics already describe it.
            Icon(
                Icons.Rounded.Check,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.fillMaxSize(0.6f),
            )
        }
    }
}


@Composable
private fun SymmetryButton(icon: String, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(BingoColors.surface)
            .border(1.dp, BingoColors.redSoft, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp, horizontal = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Letter spacing is set to 0 over the style's own spacing.
        Text(icon, style = BingoType.ValueMd.copy(letterSpacing = 0.sp))
        Spacer(Modifier.width(6.dp))
        Text(label, style = BingoType.Strong.copy(letterSpacing = 0.sp), color = BingoColors.red)
    }
}

@Composable
private fun PreviewCell(on: Boolean, free: Boolean, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(2.dp))
            .background(
                when {
                    // A cell that is on shows red even if it is also free.
                    on -> BingoColors.red
                    free -> BingoColors.redTint
                    else -> BingoColors.line.copy(alpha = 0.6f)
                }
            ),
    )
}
