package com.ixverix.bingobuddy.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.model.ShapeVariation
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

@Composable
private fun PlacementPicker(
    variation: ShapeVariation,
    onSelect: (ShapeVariation) -> Unit,
    isTicket: Boolean,
) {
    // Tickets only offer fixed or sliding placement; cards also offer rotation.
    val options = if (isTicket) listOf(
        ShapeVariation.FIXED to "Only where I drew it",
        ShapeVariation.SHIFT to "Slides along the ticket",
    ) else listOf(
        ShapeVariation.FIXED to "Only where I drew it",
        ShapeVariation.ROTATE to "Turned any direction (crazy)",
        ShapeVariation.SHIFT to "Anywhere on the card",
        ShapeVariation.ROTATE_SHIFT to "Anywhere, any direction",
    )
    // selectableGroup together with Role.RadioButton on each row lets accessibility services treat
    // the rows as one single-choice group.
    Column(Modifier.selectableGroup(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (v, label) ->
            val selected = v == variation
            // Each row keeps its own colour animation by its position in the loop, so the fill
            // fades when selection moves instead of snapping.
            val bg by animateColorAsState(if (selected) BingoColors.redTint else BingoColors.paper, label = "place")
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(bg)
                    .border(
                        if (selected) 2.dp else 1.dp,
                        if (selected) BingoColors.redBright else BingoColors.line,
                        RoundedCornerShape(16.dp),
                    )
                    .selectable(selected = selected, role = Role.RadioButton, onClick = { onSelect(v) })
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f makes the label take the spare width, keeping the check mark at the
                // row's end.
                Text(label, color = BingoColors.ink, fontFamily = nunito, fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.weight(1f))
                // The icon has no content description because the selectable state already reports
                // the selection.
                if (selected) Icon(Icons.Rounded.Check, null, tint = BingoColors.red)
            }
        }
    }
}
