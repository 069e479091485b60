package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * A header control: [icon] over a short label (a "\n" splits it in two) on a rounded tile of
 * [container], with an optional [border]. Every control in a header gets the same [size] as its
 * height, and the label is sized in dp so it fits at any font scale.
 */
@Composable
fun HeaderAction(
    icon: @Composable () -> Unit,
    label: String,
    container: Color,
    content: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    border: Color = Color.Transparent,
    size: Dp = 56.dp,
) {
    val labelSize = with(LocalDensity.current) { 10.dp.toSp() }
    Surface(
        onClick = onClick,
        modifier = modifier.height(size),
        shape = RoundedCornerShape(16.dp),
        color = container,
        border = BorderStroke(1.5.dp, border),
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            icon()
            Text(
                label,
                color = content,
                fontSize = labelSize,
                lineHeight = labelSize,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = nunito,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
        }
    }
}
