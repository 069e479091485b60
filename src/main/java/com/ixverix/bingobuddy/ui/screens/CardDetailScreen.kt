/*
 * Shows one bingo card taken from the view model's UI state and lets the user fix its numbers,
 * choose whether it plays, edit its printed ID numbers, pick its pack game, or delete it. The card
 * is looked up by id on every recomposition, so each change sent through a view model call comes
 * back as new state and redraws the screen. Locally remembered flags decide which dialog is open,
 * and each dialog is drawn only while the card still exists. Editing a double-action square is a
 * two-step chain: saving or clearing the top number opens the bottom-number dialog for the same
 * index. Private helpers turn a flat cell index into a column range and a readable square title.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.components.BingoGrid
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.components.NumberEntryDialog
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * View a card's grid and correct any number the scanner read incorrectly,
 * toggle which cards track during a game, and delete the card.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CardDetailScreen(
    viewModel: GameViewModel,
    cardId: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collecting with the lifecycle-aware collector means state updates are only gathered while
    // the screen is at least started, and every emission recomposes this screen.
    val ui by viewModel.uiState.collectAsStateWithLifecycle()
    // Null once the card is deleted or the id is unknown; the body then shows a deleted message,
    // and every dialog below checks for null, so none of them opens.
    val card = ui.cards.firstOrNull { it.id == cardId }
    // Flat index of the square whose top number is being edited; null means the dialog is closed,
    // and setting it from a grid tap opens it.
    var editingCell by remember { mutableStateOf<Int?>(null) }
    // After fixing the top number of a double-action square, prompt for the bottom.
    var editingCellB by remember { mutableStateOf<Int?>(null) }
    // These dialog flags use plain remember, so they survive recomposition but are reset if the
    // screen leaves composition.
    var showDelete by remember { mutableStateOf(false) }
    var showIdsDialog by remember { mutableStateOf(false) }
    var showPackDialog by remember { mutableStateOf(false) }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        card?.title ?: "Card",
                        color = BingoColors.red,
                        fontSize = 26.sp,
                        fontFamily = lilitaOne,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (card != null) {
                        // The delete action appears only when the card exists, because the
                        // confirmation dialog needs the card's id and title.
                        IconButton(onClick = { showDelete = true }) {
                            Icon(Icons.Filled.Delete, contentDescription = "Delete card")
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BingoColors.cream),
            )
        },
        containerColor = BingoColors.cream,
    ) { padding ->
        if (card == null) {
            Text(
                "This card was deleted.",
                modifier = Modifier
                    .padding(padding)
                    .padding(24.dp),
                color = BingoColors.inkMuted,
            )
            // Leaving the Scaffold content early keeps the column below, which reads many card
            // fields, from ever running with a null card.
            return@Scaffold
        }

        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The hint depends on missingCount: for example, 3 gives "3 squares need a number…" in
            // bold red, and 0 gives the muted correction hint.
            Text(
                if (card.missingCount > 0) {
                    "${card.missingCount} squares need a number. Tap any square to type it in."
                } else {
                    "Tap any square to correct a number the scanner misread."
                },
                color = if (card.missingCount > 0) BingoColors.red else BingoColors.inkMuted,
                fontSize = 15.sp,
                fontWeight = if (card.missingCount > 0) FontWeight.Bold else FontWeight.Normal,
                fontFamily = nunito,
            )
            if (card.hasDouble) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "Double action card — either number in a square marks it.",
                    color = BingoColors.redDeep,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = nunito,
                )
            }
            Spacer(Modifier.height(16.dp))
            // The marked set comes from the numbers called so far, with free squares removed, so
            // the grid's marked indices only ever come from matched called numbers.
            val marked = card.markedIndices(ui.calledSet).filterNot(card::isFree).toSet()
            // The grid is editable here, and a tap only stores the tapped index; the number dialog
            // further down reacts to that value.
            BingoGrid(
                card = card,
                marked = marked,
                editable = true,
                onCellClick = { editingCell = it },
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(Modifier.height(20.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BingoColors.paper, RoundedCornerShape(18.dp))
                    .padding(horizontal = 18.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "Play this card",
                        color = BingoColors.ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = nunito,
                    )
                    Text(
                        "Auto-marks during ${card.type.label} games",
                        color = BingoColors.inkMuted,
                        fontSize = 13.sp,
                    )
                }
                // The switch holds no local state: its position is read from inPlayIds, so it only
                // moves once setInPlay has updated the shared state.
                Switch(
                    checked = card.id in ui.inPlayIds,
                    onCheckedChange = { viewModel.setInPlay(card.id, it) },
                    colors = SwitchDefaults.colors(
                        checkedTrackColor = BingoColors.red,
                        uncheckedTrackColor = BingoColors.toggle,
                    ),
                )
            }

            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BingoColors.paper, RoundedCornerShape(18.dp))
                    .padding(start = 18.dp, end = 6.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "Card ID numbers",
                        color = BingoColors.ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = nunito,
                    )
                    // Printed IDs are joined with a spaced slash, so a list of "123" and "45"
                    // shows as "123  /  45".
                    Text(
                        text = if (card.printedIds.isEmpty()) "None read — tap Edit to add them"
                        else card.printedIds.joinToString("  /  "),
                        color = BingoColors.inkMuted,
                        fontSize = 13.sp,
                    )
                }
                TextButton(onClick = { showIdsDialog = true }) { Text("Edit") }
            }

            // Which game of the event pack this card belongs to.
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BingoColors.paper, RoundedCornerShape(18.dp))
                    .padding(start = 18.dp, end = 6.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "Pack game",
                        color = BingoColors.ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = nunito,
                    )
                    Text(
                        text = when {
                            // packGame is checked before oldGame, so a card that has both is
                            // described by its current pack game.
                            card.packGame != null -> "Game ${card.packGame} of your pack"
                            card.oldGame != null -> "Game ${card.oldGame} of an older pack"
                            else -> "Single card (not in a pack)"
                        },
                        color = BingoColors.inkMuted,
                        fontSize = 13.sp,
                    )
                }
                TextButton(onClick = { showPackDialog = true }) { Text("Edit") }
            }
            Spacer(Modifier.height(24.dp))
            FestiveButton("Done", onClick = onBack)
            Spacer(Modifier.height(16.dp))
            // The navigation-bar padding on an empty spacer keeps the Done button from sitting
            // under the system navigation bar when scrolled to the end.
            Spacer(Modifier.navigationBarsPadding())
        }
    }

    // Correct a misread number; the allowed range depends on the column.
    editingCell?.let { idx ->
        card?.let { c ->
            val range = rangeForCell(c, idx)
            // Captured before the dialog so both the confirm and clear handlers know whether to
            // chain into the bottom-number dialog.
            val isDouble = c.hasDouble
            // For a double card the title gets a suffix, for example "B column, row 3 — top" for a
            // 75-ball square.
            val title = squareTitle(c, idx) + if (isDouble) " — top" else ""
            // getOrNull gives a null initial value if the index is past the cells list, and Clear
            // stores 0 through updateCell rather than removing the cell.
            NumberEntryDialog(
                title = title,
                supporting = "Numbers in this column go from ${range.first} to ${range.last}.",
                initial = c.cells.getOrNull(idx),
                confirmLabel = "Save",
                validate = { n ->
                    when {
                        // The range check runs first, so a number that is both out of range and
                        // already used only reports the range message.
                        n !in range -> "This column takes ${range.first}–${range.last}"
                        // The duplicate check skips this square's own index in both the top and
                        // bottom lists, so saving the number it already holds passes.
                        c.isUsedElsewhere(idx, n) -> "$n is already on this card"
                        else -> null
                    }
                },
                onConfirm = { n ->
                    viewModel.updateCell(c.id, idx, n)
                    editingCell = null
                    // A double-action square needs a second number; prompt for it.
                    if (isDouble) editingCellB = idx
                },
                onDismiss = { editingCell = null },
                onClear = {
                    viewModel.updateCell(c.id, idx, 0)
                    editingCell = null
                    if (isDouble) editingCellB = idx
                },
            )
        }
    }

    // After fixing the top of a double square, fix the bottom number too.
    editingCellB?.let { idx ->
        card?.let { c ->
            val range = rangeForCell(c, idx)
            // Reached only from the top-number dialog on a double card, so the bottom prompt
            // always follows a top edit of the same square.
            val title = squareTitle(c, idx) + " — bottom"
            // The bottom value starts from secondAt and is checked with the same column range and
            // duplicate rule as the top; Save and Clear both close only this dialog.
            NumberEntryDialog(
                title = title,
                supporting = "Double action square: type the lower of the two numbers.",
                initial = c.secondAt(idx),
                confirmLabel = "Save",
                validate = { n ->
                    when {
                        n !in range -> "This column takes ${range.first}–${range.last}"
                        c.isUsedElsewhere(idx, n) -> "$n is already on this card"
                        else -> null
                    }
                },
                onConfirm = { n ->
                    viewModel.updateCellB(c.id, idx, n)
                    editingCellB = null
                },
                onDismiss = { editingCellB = null },
                onClear = { viewModel.updateCellB(c.id, idx, 0); editingCellB = null },
            )
        }
    }

    // Free-space and corner card IDs, edited together.
    if (showIdsDialog && card != null) {
        // This state is remembered inside the if block, so it is created from the card's current
        // IDs each time the dialog opens and thrown away when it closes.
        var free by remember { mutableStateOf(card.freeSpaceId ?: "") }
        var corner by remember { mutableStateOf(card.cornerId ?: "") }
        // Save trims both fields before sending them, so whitespace-only input reaches
        // updateCardIds as an empty string.
        AlertDialog(
            onDismissRequest = { showIdsDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.updateCardIds(card.id, free.trim(), corner.trim())
                    showIdsDialog = false
                }) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { showIdsDialog = false }) { Text("Cancel") }
            },
            title = { Text("Card ID numbers") },
            text = {
                Column {
                    Text(
                        "Shown in the free spot when you win.",
                        color = BingoColors.inkMuted,
                        fontSize = 14.sp,
                    )
                    Spacer(Modifier.height(12.dp))
                    // The free-spot field is shown only for 75-ball cards; for other types free
                    // keeps its starting value and is still sent unchanged on Save.
                    if (card.type == BallType.B75) {
                        IdField("Number in the free spot", free) { free = it }
                        Spacer(Modifier.height(8.dp))
                    }
                    IdField("Number in the bottom-right corner", corner) { corner = it }
                }
            },
            containerColor = BingoColors.paper,
        )
    }

    // Assign the card to a game of the event pack (or none).
    if (showPackDialog && card != null) {
        // The highest game number among the pack games, or 0 when there are none.
        val maxGame = ui.packGames.maxOfOrNull { it.first } ?: 0
        // Options are "single card" followed by every game up to one past the highest, so a
        // maxGame of 4 gives null, 1, 2, 3, 4, 5 and an empty pack gives null, 1.
        val options: List<Int?> = listOf(null) + (1..(maxGame + 1)).toList()
        // There is no confirm button because tapping an option applies it at once and closes the
        // dialog.
        AlertDialog(
            onDismissRequest = { showPackDialog = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showPackDialog = false }) { Text("Cancel") }
            },
            title = { Text("Which game does this card play?") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Only packGame is compared, so a card with no packGame shows the Single card
                    // row as selected, even if it has an oldGame.
                    options.forEach { g ->
                        val selected = g == card.packGame
                        TextButton(
                            onClick = {
                                viewModel.setCardPackGame(card.id, g)
                                showPackDialog = false
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // The selected option gets a trailing check mark, red text and heavier
                            // weight; the others use the normal ink colour.
                            Text(
                                (g?.let { "Game $it" } ?: "Single card") + if (selected) "  ✓" else "",
                                modifier = Modifier.fillMaxWidth(),
                                color = if (selected) BingoColors.red else BingoColors.ink,
                                fontSize = 16.sp,
                                fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.SemiBold,
                            )
                        }
                    }
                }
            },
            containerColor = BingoColors.paper,
        )
    }

    // The delete confirmation calls onBack before deleteCard; if this screen is still shown after
    // the delete, card becomes null and the deleted message appears.
    if (showDelete && card != null) {
        AlertDialog(
            onDismissRequest = { showDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    showDelete = false
                    onBack()
                    viewModel.deleteCard(card.id)
                }) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { showDelete = false }) { Text("Cancel") }
            },
            title = { Text("Delete ${card.title}?", color = BingoColors.red, fontFamily = lilitaOne) },
            text = { Text("This card and its numbers will be removed.") },
            containerColor = BingoColors.paper,
        )
    }
}

/** A short alphanumeric field for a printed card ID (e.g. free space or corner). */
@Composable
private fun IdField(label: String, value: String, onChange: (String) -> Unit) {
    // Each edit keeps only letters, digits and hyphens and cuts the result to 12 characters, so
    // "AB 12-34!" becomes "AB12-34"; the numeric keyboard hint does not stop letters from being
    // pasted.
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it.filter { c -> c.isLetterOrDigit() || c == '-' }.take(12)) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = BingoColors.red,
            focusedLabelColor = BingoColors.red,
            focusedContainerColor = BingoColors.surface,
            unfocusedContainerColor = BingoColors.surface,
            cursorColor = BingoColors.red,
        ),
    )
}

/** The legal number range for the column a flat cell index belongs to. */
private fun rangeForCell(card: BingoCard, index: Int): IntRange {
    // The column is the index modulo the type's column count: with 5 columns, index 12 falls in
    // column 2, and that column picks its range from the 75-ball or 90-ball table.
    val col = index % card.type.cols
    return if (card.type == BallType.B75) BingoCard.columnRange(col)
    else BingoCard.columnRange90(col)
}

/** "B column, row 3" / "Column 2, row 3" for the edit dialog title. */
private fun squareTitle(card: BingoCard, index: Int): String {
    // Column and row come from the same modulo and division as the range lookup, so the title
    // always names the column whose range the dialog enforces.
    val col = index % card.type.cols
    // Rows are shown 1-based: with 5 columns, index 12 gives row 12 / 5 + 1 = 3.
    val row = index / card.type.cols + 1
    return if (card.type == BallType.B75) "${BingoCard.columnLetter(col)} column, row $row"
    else "Column ${col + 1}, row $row"
}

/**
 * Whether [value] is already on this card, as a top or bottom number, at any
 * square other than [index].
 */
private fun BingoCard.isUsedElsewhere(index: Int, value: Int): Boolean =
    cells.withIndex().any { it.index != index && it.value == value } ||
        cellsB.orEmpty().withIndex().any { it.index != index && it.value == value }
