package com.ixverix.bingobuddy.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.model.CustomPattern
import com.ixverix.bingobuddy.model.ShapeVariation
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito
import java.util.UUID

/**
 * Pattern editor: tap squares to draw your own win shapes (or paint numbers on the 90-ball grid).
 * Lilita One title; numbers always Nunito ExtraBold.
 */

@Composable
fun PatternEditorScreen(
    model: GameViewModel,
    editing: CustomPattern?,
    initialType: BallType,
    onDone: () -> Unit,
    onSaved: (CustomPattern) -> Unit
) {
    // The ticket type is fixed for the whole screen. An edited pattern keeps its own type, and
    // initialType is ignored.
    val type = editing?.type ?: initialType
    // The grid's cell count, the upper bound for "Fill all", which writes every cell from 0 until
    // cellCount (on the 90-ball grid, the number each cell shows).
    val cellCount = if (type == BallType.B90) 30 else 25
    // The id is remembered so it stays the same across recompositions. A new pattern gets one
    // random UUID, and an edited pattern keeps its own id.
    val id = remember { editing?.id ?: UUID.randomUUID().toString() }
    var name by remember { mutableStateOf(editing?.name ?: "") }
    // There is always at least one way. An editing pattern with an empty ways list starts with one
    // empty way instead.
    var ways by remember { mutableStateOf(editing?.ways?.takeIf { it.isNotEmpty() } ?: listOf(emptySet())) }
    var wayIndex by remember { mutableIntStateOf(0) }
    // New patterns default to the first ShapeVariation.
    var shape by remember { mutableStateOf(editing?.placement ?: ShapeVariation.values().first()) }
    var favorite by remember { mutableStateOf(false) }
    var deleteConfirm by remember { mutableStateOf(false) }
    // getOrElse gives an empty set if wayIndex ever falls outside the list, so drawing never
    // throws.
    val current = ways.getOrElse(wayIndex) { emptySet() }
    val hasWin = ways.any { it.isNotEmpty() }
    // To save, the trimmed name must be non-empty and at least one way must be non-empty. Other
    // empty ways are still kept and saved in the list.
    val canSave = name.trim().isNotEmpty() && hasWin
    val haptic = LocalHapticFeedback.current

    // Replaces the way being edited with the given set
    fun updateCurrent(next: Set<Int>) {
        // This builds a new list so the state assignment triggers recomposition. Only the way at
        // wayIndex is replaced.
        ways = ways.mapIndexed { i, w -> if (i == wayIndex) next else w }
    }

    Scaffold(
        containerColor = BingoColors.cream,
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(start = 8.dp, end = 16.dp, top = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onDone) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back", tint = BingoColors.ink)
                }
                Text(
                    text = if (editing == null) "New pattern" else "Edit pattern",
                    fontFamily = lilitaOne, fontSize = 20.sp, color = BingoColors.ink,
                    modifier = Modifier.weight(1f)
                )
                if (editing != null) {
                    IconButton(onClick = { deleteConfirm = true }) {
                        Icon(Icons.Rounded.Delete, contentDescription = "Delete", tint = BingoColors.red)
                    }
                }
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            // Input is cut to 28 characters, including pasted text. Spaces are kept here and
            // trimmed only on save.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it.take(28) },
                label = { Text("Pattern name", fontFamily = nunito, fontWeight = FontWeight.Black) },
                placeholder = { Text("e.g. Big X, Night house", fontFamily = nunito, fontWeight = FontWeight.Bold) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = BingoColors.red, cursorColor = BingoColors.red,
                    focusedLabelColor = BingoColors.red,
                    unfocusedContainerColor = BingoColors.paper, focusedContainerColor = BingoColors.paper
                ),
                modifier = Modifier.fillMaxWidth()
            )

            // In the tab callbacks, onAdd reads ways.lastIndex after the new list is assigned, so
            // the new way gets selected. onRemove never leaves the list empty and clamps wayIndex.
            // With 3 ways, removing index 2 while on it moves the selection to 1. Removing index 0
            // while on 1 moves it to 0, so the same way stays selected.
            Spacer(Modifier.height(16.dp))

            // Ways section
            WayTabs(
                ways = ways,
                selected = wayIndex,
                isNumbers = type == BallType.B90,
                onSelect = { wayIndex = it },
                onAdd = { ways = ways + listOf(emptySet()); wayIndex = ways.lastIndex },
                onRemove = { index ->
                    val newList = ways.filterIndexed { i, _ -> i != index }
                    ways = if (newList.isEmpty()) listOf(emptySet()) else newList
                    wayIndex = (if (index < wayIndex) wayIndex - 1 else wayIndex).coerceAtMost(ways.lastIndex)
                }
            )

            Spacer(Modifier.height(10.dp))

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

            // The 90-ball grid toggles printed numbers, while the 25-square grid toggles cell
            // indexes from 0 to 24.
            if (type == BallType.B90) {
                DrawGrid90(
                    picked = current,
                    onToggle = { n ->
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        val next = if (n in current) current - n else current + n
                        updateCurrent(next)
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                DrawGrid(
                    picked = current,
                    onToggle = { idx ->
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        val next = if (idx in current) current - idx else current + idx
                        updateCurrent(next)
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            }

            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${current.size} ${if (type == BallType.B90) "numbers" else "squares"}",
                    fontFamily = nunito, fontWeight = FontWeight.ExtraBold,
                    fontSize = 15.sp, color = BingoColors.ink,
                    modifier = Modifier.weight(1f)
                )
                // On the 25-square grid this also adds index 12, the free square.
                TextButton(onClick = {
                    updateCurrent((0 until cellCount).map { if (type == BallType.B90) it % 5 * 15 + it / 5 + 1 else it }.toSet())
                }) { Text("Fill all", fontFamily = nunito, fontWeight = FontWeight.ExtraBold, color = BingoColors.red) }
                // Clear is disabled when the current way is already empty, and its label colour
                // follows that state.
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
            PlacementPicker(
                selected = shape,
                onSelect = { shape = it },
                isNumbers = type == BallType.B90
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
                // The icon has no description because the row's text already labels the toggle.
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
                // onCheckedChange is null so that taps are handled by the row's toggleable. The
                // switch only reflects the state.
                Switch(
                    checked = favorite, onCheckedChange = null,
                    colors = SwitchDefaults.colors(
                        checkedTrackColor = BingoColors.red,
                        uncheckedTrackColor = BingoColors.toggle
                    )
                )
            }

            Spacer(Modifier.height(20.dp))

            // createdAt is carried over when editing, so only new patterns get the current time.
            // The save call runs before onSaved and onDone.
            FestiveButton(
                text = if (editing == null) "Save Pattern" else "Save Changes",
                icon = Icons.Rounded.Check,
                enabled = canSave,
                onClick = {
                    val pattern = CustomPattern(
                        id = id,
                        name = name.trim(),
                        ways = ways,
                        placement = shape,
                        createdAt = editing?.createdAt ?: System.currentTimeMillis(),
                        type = type
                    )
                    model.saveCustomPattern(pattern, favorite)
                    onSaved(pattern)
                    onDone()
                }
            )
            // The blank-name message takes priority. The square hint shows only once a name exists
            // but every way is empty.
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
            // This spacer reserves the navigation bar height at the end of the scroll so the last
            // items are not hidden.
            Spacer(Modifier.navigationBarsPadding())
        }
    }

    // The editing != null check lets editing.id be read without a null check inside the dialog.
    // New patterns never show it.
    if (deleteConfirm && editing != null) {
        AlertDialog(
            onDismissRequest = { deleteConfirm = false },
            title = { Text("Delete this pattern?", fontFamily = lilitaOne, fontSize = 22.sp) },
            text = { Text("It will be removed from your presets.", fontFamily = nunito, fontWeight = FontWeight.Bold) },
            confirmButton = {
                TextButton(onClick = { deleteConfirm = false; model.deleteCustomPattern(editing.id); onDone() }) {
                    Text("Delete", fontFamily = nunito, fontWeight = FontWeight.ExtraBold, color = BingoColors.red)
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteConfirm = false }) { Text("Cancel", fontFamily = nunito, fontWeight = FontWeight.ExtraBold) }
            }
        )
    }
}

/** Tabs for the ways of one pattern: select, add or remove a way. */
@Composable
private fun WayTabs(
    ways: List<Set<Int>>,
    selected: Int,
    isNumbers: Boolean,
    onSelect: (Int) -> Unit,
    onAdd: () -> Unit,
    onRemove: (Int) -> Unit
) {
    // The tab row scrolls sideways because the number of ways has no limit.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ways.forEachIndexed { index, way ->
            val isSelected = index == selected
            Row(
                modifier = Modifier.padding(end = 6.dp).clip(RoundedCornerShape(12.dp))
                    .background(if (isSelected) BingoColors.red else BingoColors.paper)
                    .clickable { onSelect(index) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Way ${index + 1} · ${way.size} ${if (isNumbers) "numbers" else "squares"}",
                    fontFamily = nunito, fontWeight = FontWeight.ExtraBold, fontSize = 13.sp,
                    color = if (isSelected) BingoColors.cream else BingoColors.ink
                )
                // The remove icon only appears with two or more ways, so the last way cannot be
                // removed from the tabs.
                if (ways.size > 1) {
                    Spacer(Modifier.width(6.dp))
                    Icon(
                        Icons.Rounded.Close, contentDescription = "Remove way",
                        tint = if (isSelected) BingoColors.cream else BingoColors.inkMuted,
                        modifier = Modifier.size(16.dp).clickable { onRemove(index) }
                    )
                }
            }
        }
        TextButton(onClick = onAdd) {
            Text("+ Add way", fontFamily = nunito, fontWeight = FontWeight.ExtraBold, color = BingoColors.red)
        }
    }
}

/** 5×5 draw grid — column labels B-I-N-G-O, center is the free space. */
@Composable
private fun DrawGrid(
    picked: Set<Int>,
    onToggle: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val cols = listOf("B", "I", "N", "G", "O")
    Column(modifier = modifier.clip(RoundedCornerShape(18.dp)).background(BingoColors.paper).padding(8.dp)) {
        // Header row B-I-N-G-O
        Row(modifier = Modifier.fillMaxWidth()) {
            cols.forEach { c ->
                Box(modifier = Modifier.weight(1f).padding(2.dp), contentAlignment = Alignment.Center) {
                    Text(c, fontFamily = nunito, fontWeight = FontWeight.Black, fontSize = 12.sp, color = BingoColors.red)
                }
            }
        }
        for (row in 0 until 5) {
            Row(modifier = Modifier.fillMaxWidth()) {
                for (col in 0 until 5) {
                    // Row-major index: row 2, col 2 gives 12, the centre. The stored value is this
                    // index, not the number printed on the square.
                    val idx = row * 5 + col
                    // The free square can never be toggled. It is always painted red, whether or
                    // not index 12 is in the set.
                    val isFree = idx == BingoCard.FREE_INDEX
                    val selected = idx in picked
                    // Each cell keeps its own animation state, tied to its position in the loop,
                    // so the grid must keep a fixed size and order.
                    val bg by animateColorAsState(
                        if (selected || isFree) BingoColors.red else BingoColors.creamDeep, label = "c"
                    )
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier.weight(1f).padding(2.dp).aspectRatio(1f)
                            .clip(RoundedCornerShape(9.dp))
                            .background(bg)
                            .border(1.5.dp, BingoColors.ink, RoundedCornerShape(9.dp))
                            .clickable { if (!isFree) onToggle(idx) }
                    ) {
                        if (isFree) {
                            Icon(Icons.Rounded.Star, contentDescription = null, tint = BingoColors.amber, modifier = Modifier.size(14.dp))
                        } else {
                            // The printed label is col * 15 + row + 1, so row 1, col 2 shows 32
                            // while the stored index is 7.
                            Text(
                                ((col * 15) + row + 1).toString(),
                                fontFamily = nunito, fontWeight = FontWeight.ExtraBold,
                                fontSize = 13.sp, color = if (selected) BingoColors.cream else BingoColors.inkMuted
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 90-ball draw grid: columns B-I-N-G-O × 6 rows.
 * Tap a number to toggle it.
 */
@Composable
private fun DrawGrid90(
    picked: Set<Int>,
    onToggle: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val cols = listOf("B", "I", "N", "G", "O")
    Column(modifier = modifier.clip(RoundedCornerShape(18.dp)).background(BingoColors.paper).padding(8.dp)) {
        Row(modifier = Modifier.fillMaxWidth()) {
            cols.forEach { c ->
                Box(modifier = Modifier.weight(1f).padding(1.dp), contentAlignment = Alignment.Center) {
                    Text(c, fontFamily = nunito, fontWeight = FontWeight.Black, fontSize = 11.sp, color = BingoColors.red)
                }
            }
        }
        for (row in 0 until 6) {
            Row(modifier = Modifier.fillMaxWidth()) {
                for (col in 0 until 5) {
                    // Cells run column-major, so the number is col * 15 + row + 1. Only rows 0 to
                    // 5 are drawn, so each column shows its first six numbers; column G (col 3)
                    // shows 46 to 51.
                    val number = col * 15 + row + 1
                    val selected = number in picked
                    val bg by animateColorAsState(
                        if (selected) BingoColors.red else BingoColors.creamDeep, label = "c90"
                    )
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier.weight(1f).padding(1.dp).aspectRatio(1f)
                            .clip(RoundedCornerShape(7.dp))
                            .background(bg)
                            .border(1.dp, BingoColors.ink, RoundedCornerShape(7.dp))
                            .clickable { onToggle(number) }
                    ) {
                        Text(
                            number.toString(),
                            fontFamily = nunito, fontWeight = FontWeight.ExtraBold,
                            fontSize = 10.sp,
                            color = if (selected) BingoColors.cream else BingoColors.inkMuted
                        )
                    }
                }
            }
        }
    }
}

/** Picker for where the pattern may land on the ticket. */
@Composable
private fun PlacementPicker(
    selected: ShapeVariation,
    onSelect: (ShapeVariation) -> Unit,
    isNumbers: Boolean
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The 90-ball grid offers no placement choice, so shape keeps whatever value it started
        // with.
        if (isNumbers) {
            Text(
                "Paint numbers only on selected square.",
                fontFamily = nunito, fontWeight = FontWeight.Bold, fontSize = 13.sp, color = BingoColors.ink
            )
        } else {
            // All transform options
            val opts = ShapeVariation.values()
            // Options are laid out three per row. The coerceAtMost stops the last row reading past
            // the array, so with 7 options the rows hold 0–2, 3–5 and 6.
            val cols = 3
            for (i in opts.indices step cols) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    for (j in i until (i + cols).coerceAtMost(opts.size)) {
                        val opt = opts[j]
                        val isSelected = selected == opt
                        Column(
                            modifier = Modifier.weight(1f).padding(2.dp).clip(RoundedCornerShape(8.dp))
                                .background(if (isSelected) BingoColors.red else BingoColors.creamDeep)
                                .clickable { onSelect(opt) }
                                .padding(vertical = 6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                opt.label, fontFamily = nunito, fontWeight = FontWeight.ExtraBold,
                                fontSize = 11.sp,
                                color = if (isSelected) BingoColors.cream else BingoColors.ink
                            )
                        }
                    }
                }
            }
            Text(
                "Most shapes are captured by one draw in PM — the tool tests every transform automatically.",
                fontFamily = nunito, fontWeight = FontWeight.Bold, fontSize = 11.sp, color = BingoColors.inkMuted
            )
        }
    }
}

/** The variation's name as a short label, e.g. "Rotate shift". */
private val ShapeVariation.label: String get() = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
