/*
 * Renders the saved-game history: it reads the view model's UI state, derives stats and day groups
 * from the history list, and lays them out in one LazyColumn below a top area. HistoryRow draws
 * one record with a mini card or call-count ball, text lines built by HistoryFormat, and a
 * ResultBadge. EmptyHistory takes the list's place once loading has finished with no records.
 * Tapping a row passes the record id to onOpenRecord. Clearing runs from the menu to a
 * confirmation dialog to viewModel.clearHistory(), and the dialog flag lives in HistoryScreen and
 * reaches the menu only through the onClear callback.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.GameRecord
import com.ixverix.bingobuddy.model.HistoryStats
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.components.BingoBall
import com.ixverix.bingobuddy.ui.components.BingoGrid
import com.ixverix.bingobuddy.ui.components.FestiveTopArea
import com.ixverix.bingobuddy.ui.components.MarqueeScoreboard
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/** Played games grouped by day, with a stats board and a clear-history action. */
@Composable
fun HistoryScreen(
    viewModel: GameViewModel,
    onOpenRecord: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen only follows history
    // changes while it is visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val history = uiState.history
    // Keyed on history, so stats and groups are recomputed only when the history changes, not when
    // unrelated state such as the dialog flag triggers a recomposition.
    val stats = remember(history) { HistoryStats.from(history) }
    val groups = remember(history) { HistoryFormat.groupByDay(history) }
    // Plain remember keeps the flag across recompositions only; the menu sets it and the dialog
    // clears it.
    var showClearDialog by remember { mutableStateOf(false) }

    Column(modifier = modifier.fillMaxSize().background(BingoColors.cream)) {
        FestiveTopArea(
            actions = {
                if (history.isNotEmpty()) {
                    // The menu is left out entirely when there is nothing to clear, so the dialog
                    // can only be reached with a non-empty history.
                    HistoryMenu(onClear = { showClearDialog = true })
                }
            },
        )

        // weight(1f) gives the list all the height left under the top area, so it scrolls instead
        // of pushing the column past the screen.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // All items share one key space: "title", "board", "empty", the "day-" keys and the
            // record ids. LazyColumn rejects duplicate keys, so a repeated record id, or an id
            // equal to one of the fixed keys, would fail.
            item(key = "title", content = ComposableSingletonsHistoryScreen.titleHeader)
            item(key = "board") {
                MarqueeScoreboard(stats = stats, modifier = Modifier.padding(top = 4.dp, bottom = 6.dp))
            }

            // Before the first load the history is also empty, so without the isLoaded check the
            // empty message would flash before the real records arrive.
            if (uiState.isLoaded && history.isEmpty()) {
                item(key = "empty") { EmptyHistory() }
            }

            // Groups are emitted in the order groupByDay returns them, each as an uppercased day
            // heading followed by that day's records.
            groups.forEach { (day, dayRecords) ->
                item(key = "day-$day") {
                    Text(
                        text = day.uppercase(),
                        modifier = Modifier
                            .padding(start = 4.dp, top = 10.dp)
                            .semantics { heading() },
                        color = BingoColors.inkMuted,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = nunito,
                        letterSpacing = 1.5.sp,
                    )
                }
                // Keying rows by record id keeps each row's identity when records are added or
                // removed above it.
                items(dayRecords, key = { it.id }) { record ->
                    HistoryRow(record = record, onClick = { onOpenRecord(record.id) })
                }
            }
        }
    }

    if (showClearDialog) {
        // Only the confirm button calls clearHistory. Dismissing, whether by tapping outside or
        // pressing Cancel, just hides the dialog and leaves the history untouched.
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            title = { Text("Clear history?") },
            text = { Text("This removes every saved game. It can't be undone.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearDialog = false
                        viewModel.clearHistory()
                    },
                ) { Text("Clear", color = BingoColors.red) }
            },
            dismissButton = {
                TextButton(onClick = { showClearDialog = false }) { Text("Cancel", color = BingoColors.inkMuted) }
            },
            containerColor = BingoColors.paper,
        )
    }
}

@Composable
private fun HistoryMenu(onClear: () -> Unit) {
    // Menu open state is local to this button, so it is independent of the dialog flag in
    // HistoryScreen.
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.Filled.MoreVert, "History options", tint = BingoColors.ink, modifier = Modifier.size(26.dp))
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            shape = RoundedCornerShape(16.dp),
            containerColor = BingoColors.paper,
        ) {
            DropdownMenuItem(
                text = { Text("Clear history", fontFamily = nunito, fontWeight = FontWeight.Bold, color = BingoColors.red) },
                onClick = {
                    expanded = false
                    onClear()
                },
            )
        }
    }
}

@Composable
internal fun HistoryRow(record: GameRecord, onClick: () -> Unit) {
    // Built as title, "won" or "no win", the result text, then "ended" and the time. Merged onto
    // the Surface, it makes a screen reader announce the whole row as one phrase.
    val a11y = "${record.title}, ${if (record.isWin) "won" else "no win"}, " +
        "${HistoryFormat.result(record)}, ended ${HistoryFormat.time(record.endedAt)}"
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { contentDescription = a11y },
        shape = RoundedCornerShape(18.dp),
        color = BingoColors.surface,
        shadowElevation = 2.dp,
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Mini grid of the marked cells, or the call count when no card was kept.
            val card = record.card
            // A B90 card gets 92dp and any other card or no card gets 64dp, so the wider grid has
            // room while rows stay aligned.
            Box(modifier = Modifier.width(if (card?.type == BallType.B90) 92.dp else 64.dp), contentAlignment = Alignment.Center) {
                if (card != null) {
                    // Cells that card.isFree accepts are removed from markedCells, so only the
                    // remaining cells are passed as marked. winningCells is passed through
                    // unfiltered.
                    BingoGrid(
                        card = card,
                        modifier = Modifier.fillMaxWidth(),
                        marked = record.markedCells.filterNot(card::isFree).toSet(),
                        winningCells = record.winningCells,
                        compact = true,
                    )
                } else {
                    // With no stored card, the ball shows how many balls were called. For example,
                    // 37 calls shows "37".
                    BingoBall("${record.calls.size}", BingoColors.amber, size = 46.dp)
                }
            }

            Spacer(Modifier.width(14.dp))

            // weight(1f) lets the text column take the width left between the grid box and the
            // badge. The title is cut to one line so long titles don't grow the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(record.title, color = BingoColors.ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito, maxLines = 1)
                Text(
                    HistoryFormat.result(record),
                    color = if (record.isWin) BingoColors.red else BingoColors.inkMuted,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = nunito,
                )
                // Joins end time, duration and the played type's label with middle dots. For
                // example, a time, then a duration, then a label would read "time · duration ·
                // label".
                Text(
                    "${HistoryFormat.time(record.endedAt)} · ${HistoryFormat.duration(record)} · ${record.playedType.label}",
                    color = BingoColors.inkMuted,
                    fontSize = 12.sp,
                    fontFamily = nunito,
                )
            }

            Spacer(Modifier.width(8.dp))
            ResultBadge(isWin = record.isWin)
        }
    }
}

@Composable
fun ResultBadge(isWin: Boolean, modifier: Modifier = Modifier) {
    // RoundedCornerShape(50) is 50 percent rounding, so the badge is a pill whatever its text
    // width.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(if (isWin) BingoColors.amberSoft else BingoColors.toggle)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        Text(
            text = if (isWin) "BINGO" else "NO WIN",
            color = if (isWin) BingoColors.redDeep else BingoColors.inkMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Black,
            fontFamily = nunito,
            letterSpacing = 1.sp,
        )
    }
}

@Composable
internal fun EmptyHistory() {
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, top = 28.dp, end = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Negative spacing makes each ball overlap the previous one by 10dp.
        Row(horizontalArrangement = Arrangement.spacedBy((-10).dp), verticalAlignment = Alignment.Top) {
            BingoBall("B", BingoColors.red, size = 44.dp)
            BingoBall("?", BingoColors.amber, size = 44.dp)
            BingoBall("O", BingoColors.red, size = 44.dp)
        }
        Spacer(Modifier.height(16.dp))
        Text("No games yet", color = BingoColors.ink, fontSize = 24.sp, fontFamily = lilitaOne)
        Spacer(Modifier.height(4.dp))
        Text(
            "Every round lands here when you claim a Bingo or start a new game — wins, near misses and all.",
            color = BingoColors.inkMuted,
            fontSize = 15.sp,
            fontFamily = nunito,
            textAlign = TextAlign.Center,
        )
    }
}
