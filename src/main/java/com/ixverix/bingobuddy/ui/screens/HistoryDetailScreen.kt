/*
 * Shows one saved game from the view model's history, looked up by id each time the UI state
 * changes. The main composable builds a top bar and a scrolling column that stacks ResultHero, the
 * card grid if the record has a card, StatsRow and CallsSection. Each private helper reads only
 * the GameRecord it is given. Deleting goes through a confirmation dialog whose visibility flag
 * lives in the main composable. Confirming closes the dialog, navigates back and then asks the
 * view model to delete the record.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixverix.bingobuddy.model.GameRecord
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.components.BingoBall
import com.ixverix.bingobuddy.ui.components.BingoGrid
import com.ixverix.bingobuddy.ui.components.Sunburst
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * A look back at a single saved game: the verdict, the card, the stats,
 * and every number that was called.
 *
 * If no record with [recordId] is in the history, the screen shows a
 * "removed" message instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryDetailScreen(
    viewModel: GameViewModel,
    recordId: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collecting with the lifecycle stops updates while the screen is in the background, and the
    // lookup below reruns on every new state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Null when no history entry has this id, for example after a delete. Every later branch keys
    // off this null to choose between the removed message and the full layout.
    val record = uiState.history.firstOrNull { it.id == recordId }
    // Plain remember keeps the flag across recompositions only, so a configuration change closes
    // an open dialog.
    var showDeleteDialog by remember { mutableStateOf(false) }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = record?.title ?: "Game",
                        color = BingoColors.red,
                        fontSize = 26.sp,
                        fontFamily = lilitaOne,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = BingoColors.red,
                        )
                    }
                },
                actions = {
                    if (record != null) {
                        // Only sets the flag. The dialog is drawn after the Scaffold, and the
                        // delete is deferred until the user confirms.
                        IconButton(onClick = { showDeleteDialog = true }) {
                            Icon(
                                imageVector = Icons.Filled.Delete,
                                contentDescription = "Delete game",
                                tint = BingoColors.inkMuted,
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BingoColors.cream),
            )
        },
        containerColor = BingoColors.cream,
    ) { padding ->
        if (record == null) {
            // Uses the Scaffold padding so the message sits below the top bar, plus its own 24dp
            // inset.
            Text(
                text = "This game was removed from your history.",
                modifier = Modifier.padding(padding).padding(24.dp),
                color = BingoColors.inkMuted,
            )
            // Exits only the content lambda, so the scrolling column is skipped but the dialog
            // check below still runs.
            return@Scaffold
        }
        // Padding comes before verticalScroll, so the top bar inset stays fixed while the content
        // scrolls beneath it.
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ResultHero(record)
            Spacer(Modifier.height(16.dp))
            val card = record.card
            // A record can lack a card. In that case the grid, its caption and the spacer after it
            // are all skipped.
            if (card != null) {
                Box(contentAlignment = Alignment.Center) {
                    // Drawn before the grid so it sits behind it, and matchParentSize keeps it the
                    // size of the Box that the grid decides.
                    if (record.isWin) Sunburst(Modifier.matchParentSize(), intensity = 0.7f)
                    // Cells for which card.isFree is true are removed before passing marked, so
                    // only non-free marked cells reach the grid.
                    val marked = record.markedCells.filter { !card.isFree(it) }.toSet()
                    BingoGrid(
                        card = card,
                        modifier = Modifier.fillMaxWidth().padding(8.dp),
                        marked = marked,
                        winningCells = record.winningCells,
                    )
                }
                // For example, a card titled "Card 2" in a lost game reads "Card 2 · closest
                // card".
                Text(
                    text = card.title +
                        " · " +
                        if (record.isWin) "winning line in gold" else "closest card",
                    color = BingoColors.inkMuted,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = nunito,
                    modifier = Modifier.padding(top = 2.dp),
                )
                Spacer(Modifier.height(18.dp))
            }
            StatsRow(record)
            Spacer(Modifier.height(22.dp))
            CallsSection(record)
            Spacer(Modifier.height(24.dp))
            // Adds a gap equal to the navigation bar inset, so the last row of balls can scroll
            // clear of it.
            Spacer(Modifier.navigationBarsPadding())
        }
    }

    // Also requires a record, so the dialog closes by itself if the record disappears while it is
    // open.
    if (showDeleteDialog && record != null) {
        // On confirm, onBack runs before deleteRecord. If the record vanished while this screen
        // was still showing, the null branch above would display the removed message.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            containerColor = BingoColors.paper,
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    onBack()
                    viewModel.deleteRecord(record.id)
                }) { Text("Delete", color = BingoColors.red) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    Text("Cancel", color = BingoColors.inkMuted)
                }
            },
            title = { Text("Delete this game?", color = BingoColors.ink) },
            text = {
                Text(
                    "Its numbers and stats will be removed from your history.",
                    color = BingoColors.inkMuted,
                )
            },
        )
    }
}

/**
 * Draws the heading verdict and a row with the result badge and the end date.
 */
@Composable
private fun ResultHero(record: GameRecord) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.padding(top = 4.dp),
    ) {
        // Win is checked first, so remaining only matters for lost games. A loss with remaining 1
        // shows "So close!", and a loss with remaining 3 shows "Game over".
        Text(
            text = when {
                record.isWin -> "BINGO!"
                record.remaining == 1 -> "So close!"
                else -> "Game over"
            },
            color = if (record.isWin) BingoColors.red else BingoColors.ink,
            fontSize = 46.sp,
            fontFamily = lilitaOne,
            modifier = Modifier
                .rotate(if (record.isWin) -3f else 0f)
                .semantics { heading() },
        )
        // Separates the verdict from the badge row.
        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            ResultBadge(isWin = record.isWin)
            // The two leading spaces act as the gap between the badge and the date, since the Row
            // has no arrangement spacing.
            Text(
                text = "  ${HistoryFormat.fullDate(record.endedAt)}",
                color = BingoColors.inkMuted,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = nunito,
            )
        }
    }
}

@Composable
private fun StatsRow(record: GameRecord) {
    // Lays out three tiles that share the width equally through weight(1f) each, with 10dp between
    // them.
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The call count is the length of the calls list. For example, 24 calls shows "24".
        StatTile("Calls", record.calls.size.toString(), Modifier.weight(1f))
        // Duration formatting comes entirely from HistoryFormat.duration, which gets the whole
        // record.
        StatTile("Played for", HistoryFormat.duration(record), Modifier.weight(1f))
        // The singular label is used only for exactly 1, so 0 and 2 both read "Cards".
        StatTile(
            label = if (record.cardsPlayed == 1) "Card" else "Cards",
            value = record.cardsPlayed.toString(),
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * One rounded tile with the value above an uppercase label.
 */
@Composable
private fun StatTile(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    // Merging descendants with one description makes a screen reader announce the tile as "Calls:
    // 24" instead of two separate texts.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .background(BingoColors.paper, RoundedCornerShape(18.dp))
            .padding(horizontal = 8.dp, vertical = 12.dp)
            .semantics(mergeDescendants = true) { contentDescription = "$label: $value" },
    ) {
        Text(
            text = value,
            color = BingoColors.red,
            fontSize = 24.sp,
            fontFamily = lilitaOne,
            maxLines = 1,
            textAlign = TextAlign.Center,
        )
        // The visible label is uppercased, while the spoken description keeps the original case.
        Text(
            text = label.uppercase(),
            color = BingoColors.inkMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = nunito,
            letterSpacing = 1.sp,
        )
    }
}

/**
 * Lists every called number as a ball in call order, coloured by its relation to the card and the
 * result.
 */
@Composable
private fun CallsSection(record: GameRecord) {
    // Numbers on the card, used to colour the called balls.
    val cardNumbers = remember(record.id) { record.card?.numbers?.toSet() ?: emptySet() }
    // The section is left-aligned even though the parent column centres its children.
    Column(horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "Numbers Called",
            color = BingoColors.ink,
            fontSize = 22.sp,
            fontFamily = lilitaOne,
            modifier = Modifier.semantics { heading() },
        )
        // The subtitle only mentions red balls when there are card numbers to colour against.
        Text(
            text = if (cardNumbers.isEmpty()) {
                "In the order they were called."
            } else {
                "In call order · red balls were on your card."
            },
            color = BingoColors.inkMuted,
            fontSize = 13.sp,
            fontFamily = nunito,
        )
        Spacer(Modifier.height(12.dp))
        // The balls wrap onto new lines as width runs out, with 8dp gaps both ways.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.semantics(mergeDescendants = false) {
                // Gives the whole row one spoken list of the calls in order, for example "Numbers
                // called in order: 5, 17, 42".
                contentDescription =
                    "Numbers called in order: " + record.calls.joinToString(", ")
            },
        ) {
            // The index is needed only to spot the final call.
            record.calls.forEachIndexed { index, number ->
                val isWinningCall = record.isWin && index == record.calls.lastIndex
                // Branch order matters, because a winning call that was also on the card is shown
                // amber, not red.
                val ballColor = when {
                    // With calls [5, 17, 42] in a won game, only 42 gets amber and the larger 44dp
                    // size.
                    isWinningCall -> BingoColors.amber
                    // Set lookup against the remembered card numbers. With no card the set is
                    // empty, so every non-winning ball falls through to the muted colour.
                    number in cardNumbers -> BingoColors.red
                    else -> BingoColors.inkMuted
                }
                // Only the winning ball is enlarged, from 38dp to 44dp.
                BingoBall(label = number.toString(), color = ballColor, size = if (isWinningCall) 44.dp else 38.dp)
            }
        }
    }
}
