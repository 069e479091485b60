/*
 * Builds the Scans tab from GameViewModel's state. One lazy grid holds a tools row, a header and
 * tiles for each game of the current pack, each older pack with newest first, the single cards,
 * and empty-message and bottom-space rows, with a floating scan button above it. Selection lives
 * in two remembered states, selecting and selected, which every tile builder and the move dialog
 * share; moving writes each chosen card's game through setCardPackGame. Each delete, move or scan
 * choice opens an AlertDialog from its own remembered flag or value, and confirming clears that
 * value before calling the view model.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddAPhoto
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.model.OldPack
import com.ixverix.bingobuddy.ui.GameUiState
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.components.BingoGrid
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.components.FestiveTopArea
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito
import com.ixverix.bingobuddy.ui.screens.ComposableSingletonsScansScreen as Singletons

/** The scans list reads the same snapshot as the other screens. */
typealias ScansUiState = GameUiState

/** The getter of ScansScreen's state, as the grid items call it. */
internal fun scansState(state: State<ScansUiState>): ScansUiState = state.value

/**
 * The Scans tab: every saved card, grouped into the pack's games, older packs and single cards.
 * A tile opens its card, or, while selecting, marks it for a move to another game.
 */
@Composable
fun ScansScreen(
    vm: GameViewModel,
    onAddScan: () -> Unit,
    onScanSet: (Int) -> Unit,
    onOpenCard: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Kept as a State (not a delegate) because the grid items read it themselves.
    val state = vm.uiState.collectAsStateWithLifecycle()
    // Read once per composition for the headers and dialog texts; the grid items get the State
    // itself.
    val ui = state.value
    // Passed whole to the tile builders, so a toggle in any tile is seen by every tile and by the
    // tools row.
    val selecting = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf(emptySet<String>()) }
    // Remembered once, since it reaches the selected state only through .value. Example: with {a}
    // selected, toggling a gives {} and toggling b gives {a, b}.
    val toggleSelected: (String) -> Unit = remember {
        { id: String -> selected.value = if (id in selected.value) selected.value - id else selected.value + id }
    }
    var showDeleteAll by remember { mutableStateOf(false) }
    var showDeletePack by remember { mutableStateOf(false) }
    var deleteGame by remember { mutableStateOf<Int?>(null) }
    var deleteOld by remember { mutableStateOf<OldPack?>(null) }
    var showMove by remember { mutableStateOf(false) }
    var showChooser by remember { mutableStateOf(false) }

    // Just the game numbers, in the order the view model lists them; the header, chooser and move
    // dialog all use this order.
    val packGames = ui.packGames.map { it.first }
    // Singles are found by the card's own isSingle flag, not by the absence of a pack game.
    val singles = ui.cards.filter { it.isSingle }
    // B75 tiles take one column; the wider 90-ball tickets take two where the row has room.
    val span: (LazyGridItemSpanScope, BingoCard) -> GridItemSpan =
        { scope, card -> GridItemSpan(if (card.type == BallType.B75) 1 else minOf(2, scope.maxLineSpan)) }
    // Headers use full, so they always take the whole row. If the grid has room for only one
    // column, maxLineSpan is 1 and a 90-ball tile takes 1 instead of 2.
    val full: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }

    Box(modifier = modifier.fillMaxSize().background(BingoColors.cream)) {
        Column(Modifier.fillMaxSize()) {
            FestiveTopArea()
            // Adaptive(104.dp) fits as many columns at least 104dp wide as the width allows, so a
            // B75 tile always fits one column.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(104.dp),
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item(key = "tools", span = full) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Creates a blank card of the current game type and opens it straight away
                        // by its new id.
                        TextButton(
                            onClick = { onOpenCard(vm.createBlankCard(ui.gameType).id) },
                            content = Singletons.typeInLabel,
                        )
                        Spacer(Modifier.weight(1f))
                        // Select and delete all appear only once there are cards.
                        if (ui.cards.isNotEmpty()) {
                            // Entering and leaving selection both clear the selection, so each
                            // selection session starts empty.
                            TextButton(onClick = {
                                selecting.value = !selecting.value
                                selected.value = emptySet()
                            }) {
                                Text(if (selecting.value) "Done" else "Select", color = BingoColors.red, fontWeight = FontWeight.Bold)
                            }
                            if (selecting.value) {
                                // Disabled with nothing selected; the count updates with each
                                // toggle.
                                TextButton(onClick = { showMove = true }, enabled = selected.value.isNotEmpty()) {
                                    Text("Move (${selected.value.size})", fontWeight = FontWeight.Bold)
                                }
                            } else {
                                // Delete all is swapped for Move while selecting, so it cannot be
                                // triggered mid-selection.
                                TextButton(onClick = { showDeleteAll = true }, content = Singletons.deleteAllLabel)
                            }
                        }
                    }
                }

                // The pack header appears only when the pack has at least one game.
                if (packGames.isNotEmpty()) {
                    item(key = "pack", span = full) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Your pack", Modifier.weight(1f), color = BingoColors.ink, fontSize = 22.sp, fontFamily = lilitaOne)
                            // Plays the first planned game, or the first listed game when none is
                            // planned.
                            TextButton(
                                onClick = { vm.playPackGame(ui.firstPlannedGame ?: packGames.first()) },
                                content = Singletons.playPackLabel,
                            )
                            TextButton(onClick = { showDeletePack = true }, content = Singletons.deletePackCardsLabel)
                        }
                    }
                }
                // Each game adds a header keyed "game-N" and one tile per card keyed by card id,
                // so every key stays unique across the whole grid.
                packGames.forEach { game ->
                    val items = ui.cards.filter { it.packGame == game }
                    item(key = "game-$game", span = full) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("Game $game", color = BingoColors.red, fontSize = 18.sp, fontFamily = lilitaOne)
                                // A game without a chosen name prompts "Pick the game".
                                Text(ui.gameName(game) ?: "Pick the game", color = BingoColors.inkMuted, fontSize = 13.sp, fontFamily = nunito)
                            }
                            TextButton(onClick = { vm.playPackGame(game) }, content = Singletons.playGameLabel)
                            // Stores the game number, which opens its delete dialog further down.
                            IconButton(onClick = { deleteGame = game }) {
                                Icon(Icons.Rounded.DeleteOutline, "Delete Game $game", tint = BingoColors.red)
                            }
                        }
                    }
                    // Every game's builder shares the same selection states and toggle, so a
                    // selection can span games.
                    val content = GameCardsItem(items, vm, onOpenCard, state, toggleSelected, selecting, selected)
                    // Tiles are keyed by card id and sized by the shared span rule.
                    items(
                        count = items.size,
                        key = GameCardsKeyAt({ it.id }, items),
                        span = GameCardsSpanAt(span, items),
                        contentType = GameCardsContentTypeAt(GameCardsNullContentType, items),
                    ) { i -> content(this, i) }
                }

                // Older packs are listed newest first.
                ui.oldPacks.sortedByDescending { it.scannedAt }.forEach { pack ->
                    // A card moved from an old pack into a game of the current one shows there only.
                    val items = ui.cards.filter { it.oldPack == pack.id && it.packGame == null }.sortedBy { it.oldGame }
                    item(key = "old-${pack.id}", span = full) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("Pack of ${HistoryFormat.dayLabel(pack.scannedAt)}", color = BingoColors.ink, fontSize = 18.sp, fontFamily = lilitaOne)
                                // Example: 1 reads "1 card", while 0 or 3 read "0 cards" and "3
                                // cards"; a pack whose cards were all moved still shows its header
                                // with 0.
                                Text("${items.size} ${if (items.size == 1) "card" else "cards"}", color = BingoColors.inkMuted, fontSize = 13.sp, fontFamily = nunito)
                            }
                            // Plays or deletes this whole older pack; delete first asks through
                            // the deleteOld dialog.
                            IconButton(onClick = { vm.playOldPack(pack.id) }, content = Singletons.playOldPackIcon)
                            IconButton(onClick = { deleteOld = pack }, content = Singletons.deleteOldPackIcon)
                        }
                    }
                    val content = OldPackCardsItem(items, vm, onOpenCard, state, toggleSelected, selecting, selected)
                    items(
                        count = items.size,
                        key = OldPackCardsKeyAt({ it.id }, items),
                        span = OldPackCardsSpanAt(span, items),
                        contentType = OldPackCardsContentTypeAt(OldPackCardsNullContentType, items),
                    ) { i -> content(this, i) }
                }

                // The single-card header and tiles appear only when at least one single card
                // exists.
                if (singles.isNotEmpty()) {
                    item(key = "singles", span = full, content = Singletons.singleCardsHeader)
                    val content: Function4<LazyGridItemScope, Int, Composer, Int, Unit> =
                        SingleCardsContent(singles, vm, onOpenCard, state, toggleSelected, selecting, selected)
                    items(
                        count = singles.size,
                        key = SingleCardsKeyAt({ it.id }, singles),
                        span = SingleCardsSpanAt(span, singles),
                        contentType = SingleCardsContentTypeAt(SingleCardsNullContentType, singles),
                    ) { i -> content(this, i, currentComposer, 0) }
                }

                // The empty text waits for the saved cards to load, so it never flashes.
                if (ui.isLoaded && ui.cards.isEmpty()) {
                    item(key = "empty", span = full, content = Singletons.emptyMessage)
                }
                // Room under the last row for the floating scan button.
                item(key = "bottom", span = full, content = Singletons.bottomSpacer)
            }
        }
        // Drawn after the column in the Box, so it floats over the grid's bottom edge; it opens
        // the chooser rather than scanning directly.
        FestiveButton(
            text = "Scan Cards",
            onClick = { showChooser = true },
            modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = 24.dp, vertical = 12.dp),
            icon = Icons.Rounded.AddAPhoto,
        )
    }

    // Confirming clears the flag before the call, so the dialog closes even though the card count
    // in its text changes.
    if (showDeleteAll) {
        AlertDialog(
            onDismissRequest = { showDeleteAll = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteAll = false
                    vm.deleteAllCards()
                }, content = Singletons.deleteAllConfirmLabel)
            },
            dismissButton = { TextButton(onClick = { showDeleteAll = false }, content = Singletons.cancelDeleteAllLabel) },
            title = Singletons.deleteAllDialogTitle,
            text = { Text("All ${ui.cards.size} saved cards will be removed. This can't be undone.", fontFamily = nunito) },
            containerColor = BingoColors.paper,
        )
    }

    // The text counts the pack's games, and confirming removes them all through vm.deletePack.
    if (showDeletePack) {
        AlertDialog(
            onDismissRequest = { showDeletePack = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeletePack = false
                    vm.deletePack()
                }, content = Singletons.deletePackConfirmLabel)
            },
            dismissButton = { TextButton(onClick = { showDeletePack = false }, content = Singletons.cancelDeletePackLabel) },
            title = Singletons.deletePackDialogTitle,
            text = { Text("The cards of all ${packGames.size} games and their plan will be removed.", fontFamily = nunito) },
            containerColor = BingoColors.paper,
        )
    }

    // let captures the game number, so clearing deleteGame does not lose the value the confirm
    // passes on.
    deleteGame?.let { game ->
        AlertDialog(
            onDismissRequest = { deleteGame = null },
            confirmButton = {
                TextButton(onClick = {
                    deleteGame = null
                    vm.deletePackGame(game)
                }, content = Singletons.deleteGameConfirmLabel)
            },
            dismissButton = { TextButton(onClick = { deleteGame = null }, content = Singletons.cancelDeleteGameLabel) },
            title = { Text("Delete Game $game?", color = BingoColors.red, fontSize = 26.sp, fontFamily = lilitaOne) },
            text = { Text("Its cards will be removed from your pack.", fontFamily = nunito) },
            containerColor = BingoColors.paper,
        )
    }

    // The pack is captured the same way, so its id and date survive clearing deleteOld.
    deleteOld?.let { pack ->
        AlertDialog(
            onDismissRequest = { deleteOld = null },
            confirmButton = {
                TextButton(onClick = {
                    deleteOld = null
                    vm.deleteOldPack(pack.id)
                }, content = Singletons.deleteOldPackConfirmLabel)
            },
            dismissButton = { TextButton(onClick = { deleteOld = null }, content = Singletons.cancelDeleteOldPackLabel) },
            title = Singletons.deleteOldPackDialogTitle,
            text = { Text("The pack of ${HistoryFormat.dayLabel(pack.scannedAt)} and its cards will be removed.", fontFamily = nunito) },
            containerColor = BingoColors.paper,
        )
    }

    if (showMove) {
        // One tap moves every selected card and ends the selection.
        val move: (Int?) -> Unit = { game ->
            selected.value.forEach { vm.setCardPackGame(it, game) }
            selected.value = emptySet()
            selecting.value = false
            showMove = false
        }
        // The confirm slot is empty: tapping a destination is the confirmation.
        AlertDialog(
            onDismissRequest = { showMove = false },
            confirmButton = Singletons.emptyMoveConfirmButton,
            dismissButton = { TextButton(onClick = { showMove = false }, content = Singletons.cancelMoveLabel) },
            title = Singletons.moveDialogTitle,
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // null makes the cards single. With pack games 1 and 2 and newPackGame 3 the
                    // list is Single cards, Game 1, Game 2, Game 3; if newPackGame were 2,
                    // distinct drops the repeat.
                    TextButton(onClick = { move(null) }) { Text("Single cards") }
                    (packGames + ui.newPackGame).distinct().forEach { game ->
                        TextButton(onClick = { move(game) }) { Text("Game $game") }
                    }
                }
            },
            containerColor = BingoColors.paper,
        )
    }

    // Each choice closes the chooser before handing back to the caller.
    if (showChooser) {
        AlertDialog(
            onDismissRequest = { showChooser = false },
            confirmButton = Singletons.emptyChooserConfirmButton,
            dismissButton = { TextButton(onClick = { showChooser = false }, content = Singletons.cancelChooserLabel) },
            title = Singletons.scanChooserTitle,
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Single cards go through onAddScan, which takes no game number.
                    TextButton(onClick = { showChooser = false; onAddScan() }) { Text("Single cards") }
                    packGames.forEach { game ->
                        TextButton(onClick = { showChooser = false; onScanSet(game) }) {
                            Text("Add to Game $game · ${ui.gameName(game) ?: "Pick the game"}")
                        }
                    }
                    // The last choice starts the next new game, e.g. Pack Game 3 when the pack
                    // holds games 1 and 2.
                    TextButton(onClick = { showChooser = false; onScanSet(ui.newPackGame) }) {
                        Text("Pack Game ${ui.newPackGame}")
                    }
                }
            },
            containerColor = BingoColors.paper,
        )
    }
}

/**
 * One saved card: its grid and title, an in-play switch, and while selecting a check mark. The
 * whole tile is the tap target.
 */
@Composable
fun CardTile(
    card: BingoCard,
    inPlay: Boolean,
    onToggleInPlay: (Boolean) -> Unit,
    onTap: () -> Unit,
    selecting: Boolean,
    selected: Boolean = false,
) {
    // The whole tile is clickable, and a selected tile gets the red tint and a 2dp border.
    Surface(
        onClick = onTap,
        shape = RoundedCornerShape(14.dp),
        color = if (selected) BingoColors.redTint else BingoColors.surface,
        border = if (selected) BorderStroke(2.dp, BingoColors.redBright) else null,
        shadowElevation = 2.dp,
    ) {
        Column(Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Box {
                BingoGrid(card, Modifier.fillMaxWidth(), compact = true)
                // The check mark appears only in selection mode, drawn over the grid's top-right
                // corner.
                if (selecting) {
                    Icon(
                        if (selected) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
                        contentDescription = if (selected) "Selected" else "Not selected",
                        tint = BingoColors.red,
                        modifier = Modifier.align(Alignment.TopEnd).size(22.dp),
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title takes the remaining width, so a long title is squeezed instead of
                // pushing the switch off the tile.
                Text(card.title, Modifier.weight(1f), color = BingoColors.ink, fontSize = 13.sp,
                    fontWeight = FontWeight.Bold, fontFamily = nunito)
                // The switch reports its new value through onToggleInPlay, apart from the tile's
                // tap.
                Switch(
                    checked = inPlay,
                    onCheckedChange = onToggleInPlay,
                    colors = SwitchDefaults.colors(checkedTrackColor = BingoColors.red, uncheckedTrackColor = BingoColors.toggle),
                )
            }
        }
    }
}
