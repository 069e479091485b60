/*
 * Draws one entry of a recent-cards strip: the card at the given index as a compact, clickable
 * grid with its title below it. The instance holds the card list and the open callback, and invoke
 * is called once per index with the lazy item scope, which the body does not use. Tapping the card
 * passes its id to the callback.
 */
package com.ixverix.bingobuddy.ui.screens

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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.ui.components.BingoGrid
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

class RecentStripItemContent(
    private val items: List<BingoCard>,
    private val onOpenCard: (String) -> Unit,

    ) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {

        // Indexes the list directly, so i must be in 0 until items.size or this throws.
        val card = items[i]
        // 75-ball cards are shown narrower than the other card types.
        val w = if (card.type == BallType.B75) 104.dp else 150.dp
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The Surface's onClick makes the whole framed grid the tap target; its width is w,
            // and the 8.dp padding insets the grid inside it.
            Surface(
                onClick = { onOpenCard(card.id) },
                modifier = Modifier.width(w),
                shape = RoundedCornerShape(14.dp),
                color = BingoColors.surface,
                shadowElevation = 2.dp
            ) {
                BingoGrid(
                    card = card,
                    modifier = Modifier.padding(8.dp),
                    compact = true
                )
            }
            Spacer(Modifier.height(4.dp))
            // The title sits outside the Surface, so tapping it does not open the card.
            Text(
                text = card.title,
                color = BingoColors.ink,
                fontSize = 13.sp,
                fontFamily = nunito
            )
        }
    }
}
