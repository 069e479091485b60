/*
 * Shows a modal bottom sheet that turns a pack's saved games into tappable rows and reports the
 * user's choice through callbacks, holding no pack state of its own. PackPickUpSheet stacks a
 * heading, a count line, a highlighted next-game row, one row per entry in games, and a new-pack
 * row, all drawn by PickUpRow. Game rows pass a game number to onScanGame. Closing the sheet after
 * a tap is left to the caller.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddAPhoto
import androidx.compose.material.icons.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * Bottom sheet for a pack in progress: resume at the pack's next game, add cards to one of
 * the pack's saved games, or start a fresh pack entirely.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PackPickUpSheet(
    games: List<PackGameRow>,
    nextGame: Int,
    onScanGame: (game: Int) -> Unit,
    onNewPack: () -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded = true opens the sheet at full height rather than half-expanded, so a
    // long list of game rows is not cut off at first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // A swipe down or a scrim tap calls onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = BingoColors.cream,
    ) {
        // verticalScroll comes before the paddings, so the padding scrolls with the content.
        // navigationBarsPadding keeps the last row clear of the system bar, and the later 16.dp
        // adds space beyond that inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .navigationBarsPadding()
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Heading semantics let screen readers announce this text as a heading and jump to it.
            Text(
                text = "Pick up where you left off",
                modifier = Modifier.semantics { heading() },
                color = BingoColors.red,
                fontSize = 26.sp,
                fontFamily = lilitaOne,
            )
            // Pluralises by exact count: 1 gives "1 game", while 0 or 3 give "0 games" or "3
            // games". The count is games.size, so it counts list entries, not distinct game
            // numbers.
            Text(
                text = "Your pack has ${games.size} ${if (games.size == 1) "game" else "games"} saved. Nothing gets lost.",
                color = BingoColors.inkMuted,
                fontSize = 15.sp,
                fontFamily = nunito,
            )
            // Adds 2.dp to the two 10.dp gaps, giving 22.dp before the first row.
            Spacer(Modifier.size(2.dp))
            // nextGame is shown and passed to onScanGame unchanged. The amber fill and thicker
            // border make this row stand out.
            PickUpRow(
                title = "Next: Game $nextGame",
                subtitle = "Scan the cards for your pack's next game",
                icon = Icons.Rounded.ArrowForward,
                container = BingoColors.amberSoft,
                border = BorderStroke(2.dp, BingoColors.amber),
                iconTint = BingoColors.redDeep,
                onClick = { onScanGame(nextGame) },
            )
            // Rows follow the list's order. With an empty list, only the next-game and new-pack
            // rows appear. A null name falls back to "Pick the game", and cardCount pluralises
            // like the game count, so 1 gives "1 card".
            games.forEach { row ->
                PickUpRow(
                    title = "Add cards to Game ${row.game}",
                    subtitle = "${row.name ?: "Pick the game"} · ${row.cardCount} ${if (row.cardCount == 1) "card" else "cards"}",
                    icon = Icons.Rounded.AddAPhoto,
                    container = BingoColors.surface,
                    border = BorderStroke(1.dp, BingoColors.line),
                    iconTint = BingoColors.red,
                    onClick = { onScanGame(row.game) },
                )
            }
            // onNewPack is passed straight through, so any keeping of the current pack happens in
            // the caller.
            PickUpRow(
                title = "Start a New Pack",
                subtitle = "For a new bingo night. This pack is kept in Scans under today's date",
                icon = Icons.Rounded.Inventory2,
                container = BingoColors.paper,
                border = BorderStroke(1.dp, BingoColors.line),
                iconTint = BingoColors.inkMuted,
                onClick = onNewPack,
            )
        }
    }
}

@Composable
private fun PickUpRow(
    title: String,
    subtitle: String,
    icon: ImageVector,
    container: Color,
    border: BorderStroke,
    iconTint: Color,
    onClick: () -> Unit,
) {
    // The clickable Surface makes the whole card one target. heightIn keeps it at least 62.dp tall
    // but lets a two-line subtitle grow it.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 62.dp),
        shape = RoundedCornerShape(22.dp),
        color = container,
        border = border,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative, so the title and subtitle carry the meaning for
            // accessibility.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = iconTint,
            )
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text all width left after the 26.dp icon and 14.dp spacer, so
            // text stays inside the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = BingoColors.ink,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = nunito,
                )
                // Long subtitles, such as a long game name, stop at two lines with an ellipsis.
                Text(
                    text = subtitle,
                    color = BingoColors.inkMuted,
                    fontSize = 13.sp,
                    fontFamily = nunito,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
