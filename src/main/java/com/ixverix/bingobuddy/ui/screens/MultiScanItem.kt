/*
 * Draws one scanned card as a lazy-list entry. It takes the id at the given index, finds the card
 * with that id, and shows that card's compact grid on a tappable surface with the title below.
 * Tapping passes the id to onOpenCard. Ids that also appear in duplicateIds get an extra "Already
 * saved" label. When no card in cards has the id, the entry draws nothing.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.ui.components.BingoGrid
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

internal class MultiScanItem(
    private val items: List<String>,
    private val duplicateIds: List<String>,
    private val cards: List<BingoCard>,
    private val onOpenCard: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
            // items holds card ids in list order, so index must lie within items or the lookup
            // throws.
            val id = items[index]
            // Checking membership in duplicateIds scans the whole list for each entry drawn.
            val isDup = id in duplicateIds
            // firstOrNull uses the first card whose id matches. If none matches, the slot stays
            // empty and nothing fails.
            val card = cards.firstOrNull { it.id == id }
            if (card != null) {
                // B75 cards get a narrower 104 dp surface, and every other ball type gets 150 dp.
                val width = if (card.type == BallType.B75) 104.dp else 150.dp
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Tap a card to open it.
                    Surface(
                        shape = RoundedCornerShape(14.dp),
                        color = BingoColors.surface,
                        shadowElevation = 2.dp,
                        modifier = Modifier.width(width),
                        onClick = { onOpenCard(id) },
                    ) {
                        BingoGrid(card, Modifier.padding(8.dp), compact = true)
                    }
                    Spacer(Modifier.height(4.dp))
                    Text(card.title, fontSize = 13.sp, fontFamily = nunito, color = Color.White)
                    if (isDup) Text(
                        "Already saved",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = nunito,
                        color = BingoColors.amberGlow,
                    )
                }
            }
    }
}
