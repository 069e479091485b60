package com.ixverix.bingobuddy.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.components.ShapeThumbnail
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.Nunito

// Row of selectable tabs, one per way to win, plus a button to add another way (up to 4).
@Composable
private fun WayTabs(
    ways: List<Set<Int>>,
    selected: Int,
    isTicket: Boolean,
    onSelect: (Int) -> Unit,
    onAdd: () -> Unit,
    onRemove: (Int) -> Unit,
) {
    // Grouping lets accessibility services treat the tabs as one set with a single selection.
    Row(
        Modifier
            .fillMaxWidth()
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ways.forEachIndexed { i, set ->
            val isSelected = i == selected
            // The animation state is tied to loop position, not to the set, so after a removal
            // each tab animates from the colour its index had before.
            val bg by animateColorAsState(
                if (isSelected) BingoColors.Red else BingoColors.Paper,
                label = "way"
            )
            // The way tabs split the leftover width equally, while the add button keeps its
            // natural width. More ways make each tab narrower.
            Row(
                Modifier
                    .weight(1f)
                    .height(56.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(bg)
                    .border(1.dp, if (isSelected) BingoColors.Red else BingoColors.Line, RoundedCornerShape(16.dp))
                    .selectable(selected = isSelected, role = Role.Tab, onClick = { onSelect(i) })
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color.White)
                        .padding(2.dp)
                ) {
                    // Tickets are 3 columns wide, tiles 5; both have 5 rows.
                    ShapeThumbnail(set, size = 28.dp, cols = if (isTicket) 3 else 5, rows = 5)
                }
                // The remove button only appears on the selected tab and only while more than one
                // way exists, so the last way can never be removed. On that tab it takes the place
                // of the number label.
                if (ways.size > 1 && isSelected) {
                    IconButton(onClick = { onRemove(i) }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Rounded.Close,
                            contentDescription = "Remove way ${i + 1}",
                            modifier = Modifier.size(18.dp),
                            tint = Color.White)
                    }
                } else {
                    Spacer(Modifier.width(6.dp))
                    Text("${i + 1}",
                        color = if (isSelected) Color.White else BingoColors.Ink,
                        fontSize = 15.sp,
                        fontFamily = Nunito,
                        fontWeight = FontWeight.Black)
                }
            }
        }
        // The add button disappears once four ways exist, which caps the list at 4. It reappears
        // after a removal.
        if (ways.size < 4) {
            Row(
                Modifier
                    .height(56.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .border(1.5.dp, BingoColors.Amber, RoundedCornerShape(16.dp))
                    .background(BingoColors.Paper)
                    .selectable(selected = false, role = Role.Button, onClick = onAdd)
                    .padding(horizontal = 12.dp)
                    .semantics { contentDescription = "Add another way to win" },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has no description because the enclosing row already carries the "Add
                // another way to win" label.
                Icon(Icons.Rounded.Add,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = BingoColors.Red)
                Text("Way",
                    color = BingoColors.Red,
                    fontSize = 14.sp,
                    fontFamily = Nunito,
                    fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}
