/*
 * Shows an editor where the user names a custom bingo pattern, draws one or more winning ways on a
 * 5×5 card grid or a 3-row ticket grid, picks where the shape may appear, marks it as a favorite
 * and saves it. PatternEditorScreen holds the editable state: name, list of ways, selected way
 * index, placement, favorite flag and delete-dialog flag. It passes these MutableState holders
 * down to patternEditorContent. The child composables (WayTabs, DrawGrid or DrawGrid90,
 * PlacementPicker) only report taps through callbacks, and the content function writes the results
 * back into that shared state. Saving builds a CustomPattern from the state, hands it to the
 * GameViewModel, then calls onSaved and onDone in that order; deleting goes through a confirm
 * dialog.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.model.CustomPattern
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.ShapeVariation
import com.ixverix.bingobuddy.ui.GameUiState
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.components.ShapeThumbnail
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.BingoType
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito
import com.ixverix.bingobuddy.ui.theme.nunito as Nunito
import java.util.UUID

/**
 * Entry point of the editor. A null or unknown patternId opens a blank editor for a new pattern; a
 * matching id loads that pattern's values as the starting state. onDone always runs last, after a
 * save or a delete, so the caller can leave the screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PatternEditorScreen(
    viewModel: GameViewModel,
    patternId: String?,
    onDone: () -> Unit,
    onSaved: (CustomPattern) -> Unit = {},
    drawType: BallType? = BallType.B75,
    modifier: Modifier = Modifier
) {
    // Collected with lifecycle awareness, but it is read only inside remember blocks below, so
    // later library changes don't reload the pattern while it is being edited.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // Looked up once per patternId from the library as it stands at that moment. A null id, or an
    // id not in customPatterns, gives null, and the screen then behaves as a new-pattern editor.
    val existing = remember(patternId) { readUiState(uiState).customPatterns.find { it.id == patternId } }
    // Remembered so the same id is used for the favorites key and for the saved pattern across
    // recompositions; a new pattern gets a random UUID, so saving it adds an entry instead of
    // overwriting one.
    val id = remember(patternId) { existing?.id ?: UUID.randomUUID().toString() }
    // The stored type wins over drawType. This can be null when drawType is null and there is no
    // existing pattern; non-B90 layouts treat null like a card, and saving falls back to B75.
    val type = existing?.type ?: drawType
    // Starts from the stored name, or empty for a new pattern. It survives recreation, and it is
    // capped to 28 characters when typed.
    val name = rememberSaveable { mutableStateOf(existing?.name ?: "") }
    // An empty or missing stored list becomes one empty set, so there is always at least one way
    // and index 0 is valid. Saveable like the index, so the two stay in step when the screen is
    // recreated.
    val ways = rememberSaveable { mutableStateOf(existing?.ways?.takeIf { it.isNotEmpty() } ?: listOf(emptySet())) }
    // Index into ways of the way being drawn. Every writer keeps it within ways' bounds, because
    // updateCurrent indexes the list directly.
    val index = rememberSaveable { mutableStateOf(0) }
    // A new pattern starts at FIXED, meaning the shape must appear exactly where it was drawn.
    val placement = rememberSaveable { mutableStateOf(existing?.placement ?: ShapeVariation.FIXED) }
    // A new pattern starts in favorites; an existing one reflects its current favorite state.
    val inFavorites = rememberSaveable {
        // Favorites are keyed by GameChoice.customKey(id), so the remembered id above must already
        // exist at this point.
        mutableStateOf(existing == null || readUiState(uiState).favorites.contains(GameChoice.customKey(id)))
    }
    // Plain remember, not saveable, so an open delete dialog does not come back after the activity
    // is recreated.
    val showDelete = remember { mutableStateOf(false) }

    // getOrElse gives an empty set instead of throwing if the index is ever past the end, so
    // drawing always has a set to show.
    val current = readWays(ways).getOrElse(readIndex(index)) { emptySet() }
    // Empty ways are dropped before saving, so an added but untouched tab is not stored. For
    // example, ways [{}, {3, 7}, {}] save as [{3, 7}].
    val saveableWays = readWays(ways).filter { it.isNotEmpty() }
    // Both conditions are needed: a non-blank name and at least one way with a lit cell. With the
    // example above and the name "Kite", saving is allowed; with the name "  ", it is not.
    val canSave = readName(name).isNotBlank() && saveableWays.isNotEmpty()
    // Cell count used by Fill: a 5×5 card has 25 indices (0–24), and tickets use
    // CustomPattern.B90_CELLS.
    val gridSize = if (type == BallType.B90) CustomPattern.B90_CELLS else 25
    // Read here in the composable scope because LocalHapticFeedback can only be read during
    // composition; the handlers below use this value.
    val haptics = LocalHapticFeedback.current

    // The top bar title and the delete action depend on whether a stored pattern was found; the
    // body is built by patternEditorContent with the Scaffold's insets.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (existing == null) "Draw a Pattern" else "Edit Pattern",
                        color = BingoColors.red, fontSize = 26.sp, fontFamily = lilitaOne
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onDone) { Icon(Icons.Default.Close, contentDescription = "Close", tint = BingoColors.red) }
                },
                actions = {
                    if (existing != null) {
                        // Only opens the confirm dialog; nothing is deleted until the dialog's
                        // Delete is tapped.
                        IconButton(onClick = { writeDeleteDialog(showDelete, true) }) { Icon(Icons.Default.Delete, contentDescription = "Delete", tint = BingoColors.red) }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BingoColors.cream)
            )
        },
        containerColor = BingoColors.cream
    ) { pad ->
        patternEditorContent(name, type, index, current, haptics, placement, inFavorites, existing, id, saveableWays, viewModel, onSaved, onDone, canSave, ways, gridSize, pad)
    }

    // Also checks existing, so the dialog can never show without a pattern to name and delete, and
    // existing is smart-cast to non-null inside.
    if (readDeleteDialog(showDelete) && existing != null) {
        // Dismissing or tapping Cancel only clears the flag; confirming runs deletePatternAndDone.
        AlertDialog(
            onDismissRequest = { writeDeleteDialog(showDelete, false) },
            confirmButton = {
                TextButton(onClick = {
                    deletePatternAndDone(viewModel, existing, onDone, showDelete)
                }) { Text("Delete", color = Color(0xFFD1495B), fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { writeDeleteDialog(showDelete, false) }) { Text("Cancel") } },
            title = { Text("Delete ${existing.name}?", color = BingoColors.red, fontSize = 24.sp, fontFamily = lilitaOne) },
            text = { Text("This is personal - any card shapes filled with it keep their shape, but the pattern itself is removed from your library for good.") },
            containerColor = BingoColors.paper
        )
    }
}

/**
 * Small read and write helpers around the shared MutableState holders, so every access to the
 * editor state goes through one place.
 */
private fun readName(name: MutableState<String>): String = name.value

private fun readWays(ways: MutableState<List<Set<Int>>>): List<Set<Int>> = ways.value

private fun readIndex(index: MutableState<Int>): Int = index.value

private fun writeIndex(index: MutableState<Int>, value: Int) { index.value = value }

private fun readPlacement(placement: MutableState<ShapeVariation>): ShapeVariation = placement.value

private fun readFavorite(favorite: MutableState<Boolean>): Boolean = favorite.value

private fun writeFavorite(favorite: MutableState<Boolean>, value: Boolean) { favorite.value = value }

private fun readDeleteDialog(showDelete: MutableState<Boolean>): Boolean = showDelete.value

private fun writeDeleteDialog(showDelete: MutableState<Boolean>, value: Boolean) { showDelete.value = value }

/**
 * Replaces the selected way with a new set inside a copied list and writes that copy back. Because
 * a new list is assigned, the state sees a changed value and recomposes. The index must be valid,
 * since w[index] throws otherwise. Example: ways [{1}, {2}], index 1, set {2, 8} gives [{1}, {2,
 * 8}].
 */
private fun updateCurrent(ways: MutableState<List<Set<Int>>>, index: MutableState<Int>, set: Set<Int>) {
    val w = readWays(ways).toMutableList()
    w[readIndex(index)] = set
    writeWays(ways, w)
}

/**
 * Gives the current value of the collected UI state, used only once per patternId when the editor
 * is set up.
 */
private fun readUiState(uiState: State<GameUiState>): GameUiState = uiState.value

private fun writeWays(ways: MutableState<List<Set<Int>>>, value: List<Set<Int>>) { ways.value = value }

/** Deletes the pattern from the library, closes the dialog and leaves the editor. */
private fun deletePatternAndDone(viewModel: GameViewModel, existing: CustomPattern, onDone: () -> Unit, showDelete: MutableState<Boolean>) {
    // Deletes first, then closes the dialog, then leaves the screen, so onDone never runs while
    // the dialog flag is still set.
    viewModel.deleteCustomPattern(existing.id)
    writeDeleteDialog(showDelete, false)
    onDone()
}

/** The editor's body: name, ways, the draw grid, placement, favorite and save. */
@Composable
private fun patternEditorContent(
    nameState: MutableState<String>,
    type: BallType?,
    wayIndexState: MutableState<Int>,
    current: Set<Int>,
    haptic: HapticFeedback,
    shapeState: MutableState<ShapeVariation>,
    favoriteState: MutableState<Boolean>,
    editing: CustomPattern?,
    id: String,
    saveableWays: List<Set<Int>>,
    model: GameViewModel,
    onSaved: (CustomPattern) -> Unit,
    onDone: () -> Unit,
    canSave: Boolean,
    waysState: MutableState<List<Set<Int>>>,
    cellCount: Int,
    padding: PaddingValues
) {
    // Delegated locals let the callbacks below assign straight into the shared state holders owned
    // by PatternEditorScreen.
    var name by nameState
    var ways by waysState
    var wayIndex by wayIndexState
    var shape by shapeState
    var favorite by favoriteState

    // Replaces the way being edited with the given set
    fun updateCurrent(next: Set<Int>) = updateCurrent(waysState, wayIndexState, next)

    // Scrollable column padded by the Scaffold's insets; every section of the editor is stacked
    // here in order.
    Column(
        modifier = Modifier
            .padding(padding)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
    ) {
        // The onValueChange handler keeps at most the first 28 characters, so a longer paste is
        // cut rather than rejected; surrounding spaces are only trimmed at save time.
        OutlinedTextField(
            value = name,
            onValueChange = { name = it.take(28) },
            label = ComposableSingletonsPatternEditorScreen.patternNameLabel,
            placeholder = ComposableSingletonsPatternEditorScreen.patternNamePlaceholder,
            singleLine = true,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = BingoColors.red, cursorColor = BingoColors.red,
                focusedLabelColor = BingoColors.red,
                unfocusedContainerColor = BingoColors.paper, focusedContainerColor = BingoColors.paper
            ),
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(16.dp))

        // Ways section
        WayTabs(
            ways = ways,
            selected = wayIndex,
            isTicket = type == BallType.B90,
            onSelect = { wayIndex = it },
            onAdd = { ways = ways + listOf(emptySet()); wayIndex = ways.lastIndex },
            onRemove = { index ->
                val newList = ways.filterIndexed { i, _ -> i != index }
                ways = if (newList.isEmpty()) listOf(emptySet()) else newList
                wayIndex = wayIndex.coerceAtMost(ways.lastIndex)
            }
        )

        Spacer(Modifier.height(10.dp))

        // The hint depends on the grid type and on whether several ways exist; the way number is
        // shown 1-based.
        val hint = if (type == BallType.B90) {
            if (ways.size > 1) "Tap the 1st–5th number in each row to draw Way ${wayIndex + 1}. Completing any one way wins."
            else "Tap the 1st–5th number in each row to draw the pattern — it lands the same way on every ticket."
        } else {
            if (ways.size > 1) "Tap squares to draw Way ${wayIndex + 1}. Completing any one way wins."
            else "Tap squares to draw the pattern. Add another way if the hall allows more than one shape."
        }
        Text(
            text = hint, fontFamily = nunito,
            fontSize = 14.sp, color = BingoColors.inkMuted
        )
        Spacer(Modifier.height(12.dp))

        // Both grids report a flat cell index: row × 5 + column, so a card's index is 0–24 and a
        // ticket's is 0–14. Tapping a lit index removes it and tapping an unlit one adds it, each
        // time with a light haptic tick.
        if (type == BallType.B90) {
            DrawGrid90(
                lit = current,
                onToggle = { n ->
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    val next = if (n in current) current - n else current + n
                    updateCurrent(next)
                },
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            DrawGrid(
                lit = current,
                onToggle = { idx ->
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    val next = if (idx in current) current - idx else current + idx
                    updateCurrent(next)
                },
                modifier = Modifier.fillMaxWidth()
            )
        }

        Spacer(Modifier.height(10.dp))
        // Live count of lit cells in the selected way only, worded as numbers for tickets and
        // squares for cards.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${current.size} ${if (type == BallType.B90) "numbers" else "squares"}",
                fontFamily = nunito, fontWeight = FontWeight.ExtraBold,
                fontSize = 15.sp, color = BingoColors.ink,
                modifier = Modifier.weight(1f)
            )
            // Fill lights every index from 0 up to cellCount − 1 in the selected way; on a card
            // that is 0–24, including the free cell.
            TextButton(onClick = {
                updateCurrent((0 until cellCount).toSet())
            }, content = ComposableSingletonsPatternEditorScreen.fillLabel)
            // Clear is disabled and greyed out when the selected way is already empty, so it never
            // writes a state that would not change anything.
            TextButton(
                onClick = {
                    updateCurrent(emptySet())
                },
                enabled = current.isNotEmpty()
            ) { Text("Clear", fontWeight = FontWeight.ExtraBold,
                color = if (current.isNotEmpty()) BingoColors.red else BingoColors.inkMuted) }
        }

        Spacer(Modifier.height(14.dp))

        // Placement
        Text("Where can it be?", fontFamily = lilitaOne, fontSize = 22.sp, color = BingoColors.red)
        Spacer(Modifier.height(8.dp))
        // Choosing an option only updates the placement state; it is stored with the pattern on
        // save.
        PlacementPicker(
            variation = shape,
            onSelect = { shape = it },
            isTicket = type == BallType.B90
        )

        Spacer(Modifier.height(16.dp))

        // Favorite toggle
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(BingoColors.paper)
                .toggleable(value = favorite, role = Role.Switch) { favorite = it }
                .padding(horizontal = 18.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The star icon is decorative (no content description); the row's toggleable carries
            // the state for accessibility.
            Icon(
                if (favorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                contentDescription = null, modifier = Modifier.size(28.dp),
                tint = if (favorite) BingoColors.amber else BingoColors.inkMuted
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text("Add to Favorites", fontFamily = nunito, fontWeight = FontWeight.ExtraBold,
                    fontSize = 16.sp, color = BingoColors.ink)
                Text("Shows at the top of the Games tab",
                    fontSize = 13.sp, color = BingoColors.inkMuted)
            }
            // onCheckedChange is null so the switch only shows the value; taps anywhere on the
            // row, including the switch, go through the row's toggleable and are announced as one
            // switch.
            Switch(
                checked = favorite, onCheckedChange = null,
                colors = SwitchDefaults.colors(
                    checkedTrackColor = BingoColors.red,
                    uncheckedTrackColor = BingoColors.toggle
                )
            )
        }

        Spacer(Modifier.height(20.dp))

        // Saving builds the pattern from the current state. createdAt is kept when editing and set
        // to now for a new pattern, a null type becomes B75, and only non-empty ways are stored.
        // The view model gets the favorite flag with the pattern, then onSaved and onDone run in
        // that order.
        FestiveButton(
            text = if (editing == null) "Save Pattern" else "Save Changes",
            icon = Icons.Rounded.Check,
            enabled = canSave,
            onClick = {
                val pattern = CustomPattern(
                    id = id,
                    name = name.trim(),
                    ways = saveableWays,
                    placement = shape,
                    createdAt = editing?.createdAt ?: System.currentTimeMillis(),
                    type = type ?: BallType.B75
                )
                model.saveCustomPattern(pattern, favorite)
                onSaved(pattern)
                onDone()
            }
        )
        // A blank name is reported before a lack of lit cells, so only one reason shows at a time.
        if (!canSave) {
            Text(
                text = if (name.isBlank()) "Give your pattern a name to save it."
                else "Tap at least one square to save it.",
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                fontFamily = nunito, fontSize = 13.sp,
                color = BingoColors.inkMuted
            )
        }
        Spacer(Modifier.height(16.dp))
        // Keeps the last content clear of the navigation bar when scrolled to the bottom.
        Spacer(Modifier.navigationBarsPadding())
    }
}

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
    // selectableGroup groups the tabs for accessibility, so each way is announced as one tab in a
    // set.
    Row(
        Modifier
            .fillMaxWidth()
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each way gets an equal-width tab; the add button, when shown, takes only its own width.
        ways.forEachIndexed { i, set ->
            val isSelected = i == selected
            // Colour change on selection is animated per tab rather than switching at once.
            val bg by animateColorAsState(
                if (isSelected) BingoColors.red else BingoColors.paper,
                label = "way"
            )
            Row(
                Modifier
                    .weight(1f)
                    .height(56.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(bg)
                    .border(1.dp, if (isSelected) BingoColors.red else BingoColors.line, RoundedCornerShape(16.dp))
                    .selectable(selected = isSelected, role = Role.Tab, onClick = { onSelect(i) })
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // White backing behind the small preview so lit cells read against either the red
                // or the paper tab colour.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color.White)
                        .padding(2.dp)
                ) {
                    // Tickets are 3 rows high, tiles 5; both have 5 columns.
                    ShapeThumbnail(set, size = 28.dp, cols = 5, rows = if (isTicket) 3 else 5)
                }
                // The remove button replaces the number only on the selected tab and only when
                // more than one way exists. This is why onRemove always gets the selected index,
                // and the last remaining way can't be removed.
                if (ways.size > 1 && isSelected) {
                    IconButton(onClick = { onRemove(i) }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Rounded.Close,
                            contentDescription = "Remove way ${i + 1}",
                            modifier = Modifier.size(18.dp),
                            tint = Color.White)
                    }
                } else {
                    Spacer(Modifier.width(6.dp))
                    // Way numbers are shown 1-based: index 0 reads "1".
                    Text("${i + 1}",
                        color = if (isSelected) Color.White else BingoColors.ink,
                        fontSize = 15.sp,
                        fontFamily = Nunito,
                        fontWeight = FontWeight.Black)
                }
            }
        }
        // The add button disappears once the list reaches CustomPattern.MAX_WAYS, so onAdd can't
        // push past that limit.
        if (ways.size < CustomPattern.MAX_WAYS) {
            Row(
                Modifier
                    .height(56.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .border(1.5.dp, BingoColors.amber, RoundedCornerShape(16.dp))
                    .background(BingoColors.paper)
                    .selectable(selected = false, role = Role.Button, onClick = onAdd)
                    .padding(horizontal = 12.dp)
                    .semantics { contentDescription = "Add another way to win" },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Rounded.Add,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = BingoColors.red)
                Text("Way",
                    color = BingoColors.red,
                    fontSize = 14.sp,
                    fontFamily = Nunito,
                    fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}

// ── Grid ───────────────────────────────────────────────────────────────────────

@Composable
private fun DrawGrid(
    lit: Set<Int>,
    onToggle: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // 5×5 card grid with a header row of column letters; each cell reports its flat index through
    // onToggle.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(BingoColors.paper)
            .border(1.dp, BingoColors.line, RoundedCornerShape(14.dp))
            .padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        //  Header row of column letters
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
                .clip(RoundedCornerShape(topStart = 11.dp, topEnd = 11.dp)),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One header cell per column, lettered by BingoCard.columnLetter for columns 0–4.
            repeat(5) { col ->
                Box(
                    modifier = Modifier.weight(1f).fillMaxSize().background(BingoColors.red),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        BingoCard.columnLetter(col).toString(),
                        color = Color.White,
                        fontSize = 20.sp, fontFamily = nunito, fontWeight = FontWeight.Black
                    )
                }
            }
        }

        // Rows are built top to bottom, and cells left to right within each row, matching the
        // index formula below.
        repeat(5) { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top
            ) {
                repeat(5) { col ->
                    val idx      = row * 5 + col
                    val contains = idx in lit
                    // Only the cell whose index equals BingoCard.FREE_INDEX is treated as the free
                    // space; it can still be lit like any other cell.
                    val isCenter = idx == BingoCard.FREE_INDEX
                    // Accessibility label made of the column letter and a 1-based row number; the
                    // free cell replaces it with "Free space".
                    val cellLabel = "${BingoCard.columnLetter(col)} row ${row + 1}"
                    // One remembered click lambda per cell
                    val onClick = remember(onToggle, idx) { { onToggle(idx) } }
                    // Each cell takes an equal fifth of the row width and stays square through its
                    // own aspect ratio.
                    DrawCell(
                        isOn = contains,
                        isFree = isCenter,
                        label    = cellLabel,
                        onClick  = onClick,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

// Draws one pattern cell: a checkbox-like toggle with an animated disc, an optional "FREE" label and a check mark.
@Composable
private fun DrawCell(
    isOn: Boolean,
    isFree: Boolean,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Goes from 0 when off to 1 when on. The spring with damping 0.5 is underdamped, so the disc
    // overshoots a little before settling.
    val progress by animateFloatAsState(
        targetValue = if (isOn) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 600f),
        label = "disc",
    )
    // Exposed as a checkbox: tapping flips the state through onClick. The new value from
    // toggleable is ignored because the parent decides the next set.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(9.dp))
            .background(if (isOn) BingoColors.redTint else BingoColors.surface)
            .border(1.dp, if (isOn) BingoColors.redSoft else BingoColors.line, RoundedCornerShape(9.dp))
            .toggleable(value = isOn, role = Role.Checkbox, onValueChange = { onClick() })
            .semantics {
                contentDescription = if (isFree) "Free space" else label
            },
        contentAlignment = Alignment.Center,
    ) {
        // The FREE text shows only while the free cell is off; when on, the disc is drawn over the
        // same spot instead.
        val isFreeUnselected = isFree && !isOn
        if (isFreeUnselected) {
            Text(
                "FREE",
                fontFamily = Nunito,
                fontWeight = FontWeight.Black,
                fontSize = 11.sp,
                color = BingoColors.inkMuted,
            )
        }
        // The disc always stays in the layout and is scaled by progress; at 0 it draws nothing, so
        // off cells show only the background.
        Box(
            modifier = Modifier
                .fillMaxSize(0.72f)
                .graphicsLayer {
                    // Scaling in the graphics layer animates the look without changing layout
                    // size, so neighbouring cells never move.
                    scaleX = progress
                    scaleY = progress
                }
                .clip(CircleShape)
                .background(BingoColors.red),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Rounded.Check,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.fillMaxSize(0.6f),
            )
        }
    }
}


@Composable
private fun SymmetryButton(icon: String, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(BingoColors.surface)
            .border(1.dp, BingoColors.redSoft, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp, horizontal = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(icon, style = BingoType.ValueMd.copy(letterSpacing = 0.sp))
        Spacer(Modifier.width(6.dp))
        Text(label, style = BingoType.Strong.copy(letterSpacing = 0.sp), color = BingoColors.red)
    }
}

@Composable
private fun PreviewCell(on: Boolean, free: Boolean, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(2.dp))
            .background(
                when {
                    on -> BingoColors.red
                    free -> BingoColors.redTint
                    else -> BingoColors.line.copy(alpha = 0.6f)
                }
            ),
    )
}

/** Pattern diagrams are fixed to the 5×3 card grid. */
private const val SIZE = 5

/**
 * Column headers and cell labels for the ticket grid, indexed by column 0–4; its size must match
 * SIZE.
 */
private val ORDINALS90 = listOf("1st", "2nd", "3rd", "4th", "5th")

/**
 * Fill for lit ticket cells. An infinite end x makes the gradient span the full width of each
 * drawn cell, while y ends at 400 px.
 */
private val BlueGradient = Brush.linearGradient(
    listOf(BingoColors.blue, BingoColors.blueStrong),
    start = Offset(0f, 0f),
    end = Offset(Float.POSITIVE_INFINITY, 400f),
)

// ---- 90-Ball 5×3 grid -------------------------------------------------------

@Composable
private fun DrawGrid90(
    lit: Set<Int>,
    onToggle: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Row names for the three ticket rows, indexed by row 0–2 and reused in each cell's spoken
    // label.
    val clues = listOf("Top", "Middle", "Bottom")
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(BingoColors.paper)
            .border(1.dp, BingoColors.line, RoundedCornerShape(14.dp))
            .padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // Column ordinal labels.
        Row(Modifier.fillMaxWidth().height(36.dp)) {
            // Blank leading box that sits above the row-name column, so the ordinal headers line
            // up roughly over the cells.
            Box(Modifier.weight(0.9f))
            repeat(SIZE) { c ->
                Box(
                    Modifier.weight(1f).fillMaxSize().padding(start = if (c == 0) 2.dp else 0.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        ORDINALS90[c], color = BingoColors.ink, fontFamily = Nunito,
                        fontWeight = FontWeight.Black, fontSize = 14.sp,
                    )
                }
            }
        }

        // Three rows, each with a fixed-width row name followed by SIZE weighted cells.
        repeat(3) { r ->
            Row(Modifier, horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    clues[r], color = BingoColors.inkMuted, fontFamily = Nunito, fontWeight = FontWeight.ExtraBold,
                    fontSize = 12.sp, modifier = Modifier.width(52.dp).padding(end = 2.dp),
                )
                repeat(SIZE) { c ->
                    val idx = r * SIZE + c
                    // free is always passed as false, so each ticket cell shows the dot and the
                    // corner tick when lit; the spoken label reads like "Top row, 1st number".
                    DrawCell90(
                        on = idx in lit, free = false,
                        label = "${clues[r]} row, ${ORDINALS90[c]} number",
                        onClick = { onToggle(idx) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

@Composable
private fun DrawCell90(
    on: Boolean,
    free: Boolean,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Looks are derived from on and free: the gradient fill when lit, cream otherwise; the border
    // is hidden for free cells, blue when lit and a stronger line otherwise.
    val shape = RoundedCornerShape(11.dp)
    val fill = when {
        on -> Modifier.background(BlueGradient)
        else -> Modifier.background(BingoColors.cream)
    }
    val borderColor = when {
        free -> Color.Transparent
        on -> BingoColors.blue
        else -> BingoColors.lineStrong
    }
    val numberColor = if (on && !free) BingoColors.paper else BingoColors.ink

    // Remembered per cell and passed with a null indication, so taps show no ripple; the fill and
    // corner tick are the only feedback.
    val interaction = remember { MutableInteractionSource() }

    // The outer box is square and holds both the cell and the tick; the tick is offset past the
    // top-right corner, outside the cell's bounds.
    Box(modifier = modifier.aspectRatio(1f)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(shape)
                .then(fill)
                .border(1.5.dp, borderColor, shape)
                .selectable(selected = on, interactionSource = interaction, indication = null, onClick = onClick)
                .semantics { contentDescription = label },
            contentAlignment = Alignment.Center,
        ) {
            // A free cell shows a check mark; any other cell shows a dot whose colour flips to
            // paper when lit.
            if (free) {
                Icon(
                    Icons.Filled.Check, contentDescription = null,
                    tint = if (on) BingoColors.paper else BingoColors.blue, modifier = Modifier.size(22.dp),
                )
            } else {
                Text(
                    "·", color = numberColor, fontFamily = Nunito, fontWeight = FontWeight.Black,
                    fontSize = 17.sp,
                )
            }
        }
        // Corner "on" tick
        AnimatedVisibility(
            visible = on && !free,
            enter = scaleIn(spring(dampingRatio = 0.55f, stiffness = 600f), initialScale = 0.3f),
            exit = scaleOut(targetScale = 0.3f),
            modifier = Modifier.align(Alignment.TopEnd).offset(x = 4.dp, y = (-4).dp),
        ) {
            // Green disc with a cream ring and a check, scaled in with a bouncy spring from 30%
            // size and scaled out to 30% when the cell is turned off.
            Box(
                Modifier
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(BingoColors.green)
                    .border(2.dp, BingoColors.cream, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Check, contentDescription = null, tint = BingoColors.paper,
                    modifier = Modifier.size(12.dp),
                )
            }
        }

    }
}

/**
 * Radio-style list of placement choices; tapping a row reports its ShapeVariation, and the caller
 * stores it.
 */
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
    // selectableGroup together with the RadioButton role makes the rows read as one single-choice
    // group.
    Column(Modifier.selectableGroup(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (v, label) ->
            val selected = v == variation
            // Background colour animates between tint and paper as the selection moves from row to
            // row.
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
                Text(label, color = BingoColors.ink, fontFamily = nunito, fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.weight(1f))
                // Only the selected row shows the check; it has no content description because the
                // row's selected state already carries that meaning.
                if (selected) Icon(Icons.Rounded.Check, null, tint = BingoColors.red)
            }
        }
    }
}
