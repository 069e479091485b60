package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.MultiBingo
import com.ixverix.bingobuddy.ui.GameUiState
import com.ixverix.bingobuddy.ui.GameViewModel

/**
 * Each helper only reads or writes the value of the state it is given. The number in its name does
 * not tie it to a particular state.
 */
private fun readFlag6(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag7(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun writeFlag10(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag9(state: MutableState<Boolean>): Boolean = state.value
private fun readFlag12(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag13(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag15(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag16(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag18(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag19(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag21(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag22(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag24(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag25(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag27(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag28(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun hasPackTap(onClose: () -> Unit, state: State<GameUiState>, flag: MutableState<Boolean>) {
    // With a pack loaded the flag is set instead of closing right away.
    if (gameUiState(state).hasPack) writeFlag28(flag, true) else onClose()
}

private fun hasPackTap2(onSelect: (BingoCard) -> Unit, model: GameViewModel, state: State<GameUiState>) {
    // The blank card always takes the current game type from state.
    onSelect(model.createBlankCard(gameUiState(state).gameType))
}

private fun startTap(onStart: () -> Unit, state: State<GameUiState>, flag: MutableState<Boolean>) {
    // onStart runs only when nothing is called, progress is empty and there is no pack. Otherwise
    // the flag is set instead.
    if (gameUiState(state).called.isEmpty() && gameUiState(state).progress.isEmpty() && !gameUiState(state).hasPack) onStart() else writeFlag22(flag, true)
}

@Composable
private fun RowScope.playMenuArea(onClose: () -> Unit, model: GameViewModel, onShare: () -> Unit, onHome: () -> Unit, onSettings: () -> Unit, state: State<GameUiState>) {
    // Model callbacks are remembered per model so the same function references are passed on every
    // recomposition.
    PlayMenu(
        hasProgress = gameUiState(state).called.isNotEmpty(),
        onResetCalled = onClose,
        onReopenCalled = remember(model) { model::undoLastCall },
        hasWild = gameUiState(state).wildMarked.isNotEmpty(),
        onClearWild = remember(model) { model::clearWildMarks },
        onShare = onShare,
        onHome = onHome,
        autoSayBingo = gameUiState(state).autoSayBingo,
        autoVibrate = gameUiState(state).autoVibrate,
        onToggleAutoSayBingo = remember(model) { model::setAutoSayBingo },
        onToggleAutoVibrate = remember(model) { model::setAutoVibrate },
        onOpenSettings = onSettings,
    )
}

// Toggles the called numbers of a cell; a cell without numbers opens its card instead.
private fun cellTapped(onCardOpen: (Any) -> Unit, model: GameViewModel, state: State<GameUiState>, card: BingoCard, i: Int) {
    // An index past the end of cells counts as 0, and 0 or below means the slot has no number, so
    // such a cell yields no marks.
    val n1 = card.cells.getOrElse(i) { 0 }.takeIf { it > 0 }
    val n2 = card.secondAt(i).takeIf { it > 0 }
    val marks = listOfNotNull(n1, n2)
    // If any of the cell's numbers is already called, every called one is toggled off and uncalled
    // ones are left alone. Only when none is called is the first number toggled, so one tap never
    // calls both.
    val onMarks = marks.filter { gameUiState(state).calledSet.contains(it) }
    when {
        marks.isEmpty() -> onCardOpen(card.id)
        onMarks.isNotEmpty() -> for (n in onMarks) model.toggleCalled(n)
        else -> model.toggleCalled(marks.first())
    }
}

private fun toggleOddMarks(haptic: HapticFeedback, model: GameViewModel, state: State<GameUiState>) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    // Any existing odd mark makes this tap undo, so a partly marked set is cleared rather than
    // completed.
    if (gameUiState(state).oddMarked.isNotEmpty()) {
        model.undoMarkAllOddOrEven(even = false)
    } else {
        model.markAllOddOrEven(even = false)
    }
}

private fun toggleEvenMarks(haptic: HapticFeedback, model: GameViewModel, state: State<GameUiState>) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    // Same rule as the odd toggle: any even mark present means undo.
    if (gameUiState(state).evenMarked.isNotEmpty()) {
        model.undoMarkAllOddOrEven(even = true)
    } else {
        model.markAllOddOrEven(even = true)
    }
}

private fun startChoiceTap(haptic: HapticFeedback, model: GameViewModel, state: MutableState<Boolean>, choice: GameChoice, from99: Boolean) {
    writeFlag7(state, false)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    model.startChoice(choice, from99ballMode = from99)
}

private fun dismissMenu(onClose: () -> Unit, state: MutableState<Boolean>) {
    writeFlag7(state, false)
    onClose()
}

private fun multiChoiceTap(haptic: HapticFeedback, model: GameViewModel, state: MutableState<Boolean>, spec: MultiBingo, from99: Boolean) {
    writeFlag13(state, false)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    model.startChoice(GameChoice.Multi(spec), from99ballMode = from99)
}

private fun wildPick(haptic: HapticFeedback, onPick: (Int) -> Unit, state: MutableState<Boolean>, n: Int) {
    writeFlag10(state, false)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    onPick(n)
}

private fun dismissWild(onClose: () -> Unit, state: MutableState<Boolean>) {
    writeFlag10(state, false)
    onClose()
}

private fun markWildTap(haptic: HapticFeedback, model: GameViewModel, state: MutableState<Boolean>, n: Int) {
    writeFlag19(state, false)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    model.markWildNumber(n)
}

private fun clearNumbersTap(haptic: HapticFeedback, model: GameViewModel, state: MutableState<Boolean>) {
    writeFlag25(state, false)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    model.clearAllNumbers()
}
