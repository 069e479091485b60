package com.ixverix.bingobuddy.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.CustomPattern
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.ShapeVariation
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import java.util.UUID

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
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // Looked up once per patternId. Later changes to the UI state do not refresh it. A null or
    // unknown id yields null, which means a new pattern.
    val existing = remember(patternId) { readUiState(uiState).customPatterns.find { it.id == patternId } }
    // Keyed on patternId, so a new pattern keeps the same generated id across recompositions.
    val id = remember(patternId) { existing?.id ?: UUID.randomUUID().toString() }
    // An existing pattern keeps its own type. Otherwise drawType applies, which may be null.
    val type = existing?.type ?: drawType
    val name = rememberSaveable { mutableStateOf(existing?.name ?: "") }
    // An empty or missing stored list becomes one empty set, so there is always at least one way
    // and index 0 is valid.
    val ways = remember { mutableStateOf(existing?.ways?.takeIf { it.isNotEmpty() } ?: listOf(emptySet())) }
    val index = rememberSaveable { mutableStateOf(0) }
    val placement = rememberSaveable { mutableStateOf(existing?.placement ?: ShapeVariation.FIXED) }
    // A new pattern starts in favorites; an existing one reflects its current favorite state.
    val inFavorites = rememberSaveable {
        mutableStateOf(existing == null || readUiState(uiState).favorites.contains(GameChoice.customKey(id)))
    }
    val showDelete = remember { mutableStateOf(false) }

    // If the index is past the end of the list, this falls back to an empty set instead of
    // throwing.
    val current = readWays(ways).getOrElse(readIndex(index)) { emptySet() }
    // Empty ways are dropped. Saving needs a non-blank name and at least one way with a cell.
    val saveableWays = readWays(ways).filter { it.isNotEmpty() }
    val canSave = readName(name).isNotBlank() && saveableWays.isNotEmpty()
    // B90 uses a 15-cell grid. Every other type, including a null type, uses 25.
    val gridSize = if (type == BallType.B90) 15 else 25
    val haptics = LocalHapticFeedback.current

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

    // The dialog only appears for a saved pattern, and the null check lets existing be used below
    // without a cast.
    if (readDeleteDialog(showDelete) && existing != null) {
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
 * Copies the list before replacing the set at the current index, so the state receives a new list
 * instead of a mutated one. The index must lie within the list, or the assignment throws.
 */
private fun updateCurrent(ways: MutableState<List<Set<Int>>>, index: MutableState<Int>, set: Set<Int>) {
    val w = readWays(ways).toMutableList()
    w[readIndex(index)] = set
    writeWays(ways, w)
}

private val ORDINALS90 = listOf("1st", "2nd", "3rd", "4th", "5th")
