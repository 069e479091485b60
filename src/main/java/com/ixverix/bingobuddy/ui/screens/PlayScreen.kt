/*
 * Draws the Play tab of the bingo helper. It shows a header of actions and an overflow menu, then
 * either an empty-state prompt or the live board, all built from GameViewModel's ui state.
 * PlayScreen collects that state once and passes the same State object to plain helper functions,
 * so those helpers read the value current at tap time rather than the value captured when the
 * screen was composed. Each dialog hangs on a remembered Boolean flag and is shown while the flag
 * is true; every action in a dialog clears its flag as well as calling the view model. Effects
 * link the state to the device: haptics on new marks, keep-screen-on during a session, a snackbar
 * for messages and an early warm-up of spoken wins.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixverix.bingobuddy.R
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.MultiBingo
import com.ixverix.bingobuddy.model.PlannedGame
import com.ixverix.bingobuddy.ui.GameUiState
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.components.BingoBall
import com.ixverix.bingobuddy.ui.components.BingoBuilderDialog
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.components.FestiveTopArea
import com.ixverix.bingobuddy.ui.components.GameNumberOption
import com.ixverix.bingobuddy.ui.components.GameNumberPickerDialog
import com.ixverix.bingobuddy.ui.components.HeaderAction
import com.ixverix.bingobuddy.ui.components.ManualMarkBoardDialog
import com.ixverix.bingobuddy.ui.components.PackGameRow
import com.ixverix.bingobuddy.ui.components.PackPickUpSheet
import com.ixverix.bingobuddy.ui.components.PatternPickerDialog
import com.ixverix.bingobuddy.ui.components.Sunburst
import com.ixverix.bingobuddy.ui.components.WildNumberDialog
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito
import com.ixverix.bingobuddy.util.WinEffects

/**
 * The Play tab: the live board, its header and the dialogs opened from it.
 */
@Composable
fun PlayScreen(
    viewModel: GameViewModel,
    onOpenGames: () -> Unit,
    onScanCard: () -> Unit,
    onStartSession: () -> Unit,
    onOpenCard: (String) -> Unit,
    modifier: Modifier = Modifier,
    onOpenSettings: () -> Unit = {},
    // Scan a card straight into a chosen Pack game.
    onScanPackGame: (Int) -> Unit = {},
) {
    // The State object itself is kept, not just the delegated value, because startTap, cellTapped
    // and the other helpers take it and read .value when a tap happens, after the last
    // recomposition.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by state
    // Wrapped once so the empty view, the game-number picker, the clear-confirm dialog and the
    // pack dialogs all start a pack game the same way.
    val onPlayPackGame: (Int) -> Unit = { viewModel.playPackGame(it) }
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current
    // Held so the session effect below can set keepScreenOn on the hosting view.
    val keepScreenView = LocalView.current
    // Remembered so the host, and any snackbar it is showing, survives recomposition.
    val snackbarHost = remember { SnackbarHostState() }
    // Each show* flag below controls one dialog drawn after the main layout, and that dialog
    // appears only while its flag is true.
    var showPatterns by remember { mutableStateOf(false) }
    // Pick-a-game-number sheet (Pack mode).
    var showGameNumbers by remember { mutableStateOf(false) }
    // Only set from the pattern picker's builder entry, which exists just for B75 games.
    var showBuilder by remember { mutableStateOf(false) }
    // Cleared again by the pendingWin effect when a win arrives while this board is open.
    var showManualMark by remember { mutableStateOf(false) }
    var showWild by remember { mutableStateOf(false) }
    // Confirmation shown before starting something new while cards are in play.
    var showClearConfirm by remember { mutableStateOf(false) }
    // Confirmation before unmarking every called number.
    var showResetConfirm by remember { mutableStateOf(false) }
    // Pick which pack game to play.
    var showPackPickUp by remember { mutableStateOf(false) }
    // "Start a new game?" (menu) and "Game N is ready" dialogs.
    val showNewGame = remember { mutableStateOf(false) }
    // showNewGame and showSecondGame are MutableState objects, not delegated vars, because they
    // are handed to startTap, NewGameChoices and SecondGameDialog, which close their dialogs by
    // writing .value.
    val showSecondGame = remember { mutableStateOf(false) }

    // Open the fresh-session flow; with pack games loaded, ask which game to pick up first.
    val startSessionFlow: () -> Unit = {
        if (uiState.packGames.isNotEmpty()) showPackPickUp = true else onStartSession()
    }
    // Close this session (clear marks + cards) so a fresh session can start.
    val resetSession: () -> Unit = {
        viewModel.newGameDeletingCards()
        onStartSession()
    }
    // With cards in play, confirm first; otherwise start straight away.
    val onNewSession: () -> Unit = {
        if (uiState.progress.isEmpty()) startSessionFlow() else showClearConfirm = true
    }

    // Chirp once per new mark (not when the count drops).
    val totalMarkCount = uiState.progress.sumOf { it.marked.size }
    // Last value of total marks we acknowledged.
    val lastMarkTotal = remember { mutableIntStateOf(totalMarkCount) }
    // Keyed on the total, so it reruns only when the count changes. For example, marks going 3 to
    // 4 buzz once. Marks going 4 to 2 after an undo do not buzz, but the stored total drops to 2,
    // so a later 2 to 3 buzzes again.
    LaunchedEffect(totalMarkCount) {
        if (totalMarkCount > lastMarkTotal.intValue) {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        }
        // Updated after the comparison in every case, including drops, so the next run always
        // compares against the last total seen.
        lastMarkTotal.intValue = totalMarkCount
    }

    // Keep the screen awake while a session is active.
    val inSession = uiState.isLoaded && uiState.progress.isNotEmpty()
    // Each change of inSession disposes the previous effect, which clears the flag, and then sets
    // the new value. Leaving the screen clears it too, so the screen is not left awake.
    DisposableEffect(inSession) {
        keepScreenView.keepScreenOn = inSession
        onDispose { keepScreenView.keepScreenOn = false }
    }

    // If a bingo lands while the manual-mark board is open, close the board.
    LaunchedEffect(uiState.pendingWin) {
        // Acts only when pendingWin turns non-null. Going back to null leaves the board closed
        // rather than reopening it.
        if (uiState.pendingWin != null) showManualMark = false
    }

    // Keyed on the message text. showSnackbar suspends until the snackbar is dismissed or times
    // out, so dismissMessage runs only after that. A different message arriving meanwhile cancels
    // this run and starts over with the new text.
    LaunchedEffect(uiState.message) {
        // No message means there is nothing to show, so the effect ends here.
        val msg = uiState.message ?: return@LaunchedEffect
        snackbarHost.showSnackbar(msg, actionLabel = "OK", duration = SnackbarDuration.Long)
        viewModel.dismissMessage()
    }

    // Open the cards of the game being played.
    val openCards: () -> Unit = {
        uiState.progress.firstOrNull()?.let { onOpenCard(it.card.id) }
    }

    // Warm up the spoken-win engine so the first bingo is said promptly.
    LaunchedEffect(uiState.autoSayBingo) {
        // Runs when auto-say is switched on or is already on at entry. Switching it off does
        // nothing here.
        if (uiState.autoSayBingo) WinEffects.warmUp(context)
    }

    // Header caption: which game is playing, which game of the plan, and the card count.
    val nowGameTitle: String? = if (!inSession) null else listOfNotNull(
        uiState.activePackGame?.let { "Game $it" } ?: "Now playing",
        if (uiState.activePackGame != null && uiState.planPart > 0) "${PlannedGame.ordinal(uiState.planPart)} game, same cards" else null,
        "${uiState.progress.size} ${if (uiState.progress.size == 1) "card" else "cards"}",
    ).joinToString("  ·  ")

    // The outer Box lets the snackbar host, drawn after the column, float over the board at the
    // bottom.
    Box(modifier.fillMaxSize().background(BingoColors.cream)) {
    Column(Modifier.fillMaxSize()) {
        // The subtitle is nowGameTitle. Example: with pack game 3 active, planPart 2 and two
        // cards, it joins "Game 3", the PlannedGame.ordinal(2) text followed by "game, same
        // cards", and "2 cards" with dots. With no pack game active it starts with "Now playing"
        // and skips the middle part. Outside a session both title and subtitle are null.
        FestiveTopArea(
            title = if (inSession) uiState.gameTitle else null,
            subtitle = nowGameTitle,
        ) {
            // The same number serves as the "+" font size in sp and, through glyph.value.dp, as
            // the icon size in dp, so 27 sp text sits beside 27 dp icons.
            val glyph = 27.sp
            // One consistent height for every header control.
            val side = 56.dp
            // Goes through onNewSession. With cards in play it opens the "Start something new?"
            // choices; with none it starts the session flow at once.
            HeaderAction(
                icon = { Text("+", fontSize = glyph, color = BingoColors.action) },
                label = "New\nsession",
                container = BingoColors.action.copy(alpha = 0.14f), border = BingoColors.action.copy(alpha = 0.28f), content = BingoColors.action,
                modifier = Modifier.weight(1f), size = side, onClick = onNewSession
            )
            HeaderAction(
                icon = { Image(painterResource(R.drawable.ic_qr_code_2), null, modifier = Modifier.size(glyph.value.dp), colorFilter = ColorFilter.tint(BingoColors.onAction)) },
                label = "Scan\ncard", container = BingoColors.action, content = BingoColors.onAction,
                modifier = Modifier.weight(1f), size = side, onClick = onScanCard
            )
            // openCards opens the first card in progress by id. With no cards in progress the tap
            // does nothing.
            HeaderAction(
                icon = { Image(painterResource(R.drawable.ic_bingo_board_header), null, modifier = Modifier.size(glyph.value.dp), colorFilter = ColorFilter.tint(BingoColors.inkMuted)) },
                label = "Cards",
                container = Color.Transparent, border = BingoColors.cardLine, content = BingoColors.inkMuted,
                modifier = Modifier.weight(1f), size = side, onClick = openCards
            )
            HeaderAction(
                icon = { Image(painterResource(R.drawable.ic_settings), null, modifier = Modifier.size(glyph.value.dp), colorFilter = ColorFilter.tint(BingoColors.inkMuted)) },
                label = "Settings",
                container = Color.Transparent, border = BingoColors.cardLine, content = BingoColors.inkMuted,
                modifier = Modifier.weight(1f), size = side, onClick = onOpenSettings
            )
            // The overflow menu. Its New Game goes through startTap, which may open the New Game
            // dialog instead. Type card asks the view model for a blank card of the current ball
            // type and opens it by id.
            playMenuArea(
                { startTap(onStartSession, state, showNewGame) }, viewModel, onScanCard,
                { typeCardTap({ onOpenCard(it.id) }, viewModel, state) }, onOpenSettings, state,
            )
        }

        Spacer(Modifier.height(6.dp))

        // Until loading finishes, a weighted spacer fills the space, so neither the empty prompt
        // nor the board shows early.
        if (!uiState.isLoaded) {
            Spacer(Modifier.weight(1f))
        } else if (uiState.progress.isEmpty()) {
            // The scan button here runs startSessionFlow, which opens the pack pick-up sheet
            // instead of a plain session when pack games exist.
            EmptyPlay(uiState.firstPlannedGame, onPlayPackGame, startSessionFlow, viewModel::playDemoGame, Modifier.weight(1f))
        } else {
        val progress = uiState.progress
        val pattern = uiState.pattern
        val activeCustom = uiState.activeCustom
        val activeMulti = uiState.activeMulti
        val gameType = uiState.gameType
        val lastCalled = uiState.lastCalled
        // recent holds the last six calls, newest first. Called [5, 12, 33, 40, 41, 60, 71] gives
        // [71, 60, 41, 40, 33, 12]. onNext opens the "Game N is ready" dialog only when upNext
        // exists and uses other cards; otherwise it plays the next part straight away.
        PlayBoard(
            progress = progress,
            pattern = pattern,
            custom = activeCustom,
            multi = activeMulti,
            type = gameType,
            lastCalled = lastCalled,
            callCount = uiState.called.size,
            recent = uiState.called.takeLast(6).reversed(),
            rechecking = uiState.recheckIds,
            onCellClick = { card, i -> cellTapped({ onOpenCard(it) }, viewModel, state, card, i) },
            onFixCard = onOpenCard,
            onManualMark = { showManualMark = true },
            onWildNumber = { showWild = true },
            onNewGame = onNewSession,
            upNext = uiState.upNext,
            onNext = { if (uiState.upNext?.sameCards == false) showSecondGame.value = true else viewModel.playNext() },
            onChangePattern = { showPatterns = true },
            // Pack: open the game-number picker.
            onChangeGame = { showGameNumbers = true },
            oddActive = uiState.oddMarked.isNotEmpty(),
            evenActive = uiState.evenMarked.isNotEmpty(),
            onToggleOdd = {
                toggleOddMarks(haptics, viewModel, state)
            },
            onToggleEven = {
                toggleEvenMarks(haptics, viewModel, state)
            },
            onClearAll = { showResetConfirm = true },
        )
        }
    }

    // The 90 dp bottom padding keeps the snackbar above the bottom edge of the screen, inside the
    // outer Box.
    SnackbarHost(snackbarHost, Modifier.align(Alignment.BottomCenter).padding(start = 16.dp, end = 16.dp, bottom = 90.dp)) { data ->
        Snackbar(data, containerColor = BingoColors.ink, contentColor = BingoColors.onAction)
    }
    }

    if (showPatterns) {
        // Favourite multi-bingos first, then favourite games, then everything else in picker order.
        val choices = remember(uiState.gameType, uiState.customPatterns, uiState.favorites) {
            // Recomputed only when the ball type, custom patterns or favorites change. With games
            // [A, B, C] and favorites {C}, the list is the favourite multis, then [C], then [A,
            // B], so each single game appears exactly once.
            val all = GameChoice.all(uiState.gameType, uiState.customPatterns)
            val favs = uiState.favorites.toSet()
            val multis = GameChoice.favoriteMultis(uiState.gameType, uiState.favorites)
            (multis + all.filter { it.key in favs } + all.filter { it.key !in favs })
        }
        // resetCalled is false on every pick, and keepCalls comes from the dialog. Picking a multi
        // gives no haptic here.
        PatternPickerDialog(
            choices = choices,
            currentKey = uiState.currentKey,
            calledCount = uiState.called.size,
            onPick = { choice, keepCalls ->
                if (choice !is GameChoice.Multi) haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                viewModel.requestGame(choice, resetCalled = false, keepCalls = keepCalls)
                showPatterns = false
            },
            onMoreGames = {
                showPatterns = false
                onOpenGames()
            },
            // B75 only: closes this picker and opens the custom builder.
            onOpenBuilder = if (uiState.gameType == BallType.B75) {
                {
                    // The picker closes before the builder opens, so only one of the two dialogs
                    // is drawn.
                    showPatterns = false
                    showBuilder = true
                }
            } else {
                // A null callback is passed for every non-B75 ball type, so the builder cannot be
                // reached for other games.
                null
            },
            builderSubtitle = uiState.activeMulti?.let { "Now: ${it.rule}" }
                ?: "Single to 5 bingos \u2014 rows, columns, stamps, corners or all",
            isBuilderCurrent = uiState.activeMulti != null,
            onDismiss = { showPatterns = false },
        )
    }

    // Starts from the active multi-bingo, or MultiBingo.DEFAULT when none is active. Favorites are
    // checked and toggled under GameChoice.multiKey of the spec, the same key the pattern picker
    // filters on.
    if (showBuilder) {
        BingoBuilderDialog(
            initial = uiState.activeMulti ?: MultiBingo.DEFAULT,
            calledCount = uiState.called.size,
            isActive = { it == uiState.activeMulti },
            isFavorite = { GameChoice.multiKey(it) in uiState.favorites },
            onToggleFavorite = { viewModel.toggleFavorite(GameChoice.multiKey(it)) },
            onRequest = { multi, keepCalls ->
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                viewModel.requestGame(GameChoice.Multi(multi), resetCalled = false, keepCalls = keepCalls)
                showBuilder = false
            },
            onDismiss = { showBuilder = false },
        )
    }

    // Pick a game number in Pack mode.
    if (showGameNumbers) {
        // Each pack game is shown with its card count and a short title. The title comes from the
        // first plan entry for that game, resolved against the custom patterns; a game with no
        // plan entry, or one that does not resolve, gets a null title.
        GameNumberPickerDialog(
            games = uiState.packGames.map { (game, count) ->
                GameNumberOption(
                    game = game,
                    cardCount = count,
                    title = uiState.plan.firstOrNull { it.game == game }
                        ?.let { GameChoice.resolve(it.first, uiState.customPatterns) }
                        ?.shortTitle,
                )
            },
            activeGame = uiState.activePackGame,
            calledCount = uiState.called.size,
            onPick = { game ->
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onPlayPackGame(game)
                showGameNumbers = false
            },
            onScan = {
                showGameNumbers = false
                onScanCard()
            },
            onDismiss = { showGameNumbers = false },
        )
    }

    // Tap-to-mark board. Shows the needed numbers only for the closest card when it is 1–2 away.
    if (showManualMark) {
        // Cards whose remaining is Int.MAX_VALUE are left out of the search. With remaining values
        // [4, MAX, 2], closest is 2, so isClose is true and its needed numbers are shown. With a
        // closest of 3, the hint is blank but 3 is still passed as closestRemaining. With no
        // cards, closest is null.
        val closest = uiState.progress.filter { it.remaining != Int.MAX_VALUE }.minByOrNull { it.remaining }
        val isClose = closest != null && closest.remaining in 1..2
        ManualMarkBoardDialog(
            called = uiState.calledSet,
            type = uiState.gameType,
            onToggle = viewModel::toggleCalled,
            onDismiss = { showManualMark = false },
            closestRemaining = closest?.remaining,
            neededNumbers = if (isClose) closest?.neededNumbers ?: emptySet() else emptySet(),
            neededText = if (isClose) closest?.neededText ?: "" else "",
        )
    }

    // A picked number goes to applyWildNumber, with a haptic, and then the dialog closes.
    if (showWild) {
        WildNumberDialog(
            wildNumber = uiState.wildNumber,
            onPick = { number ->
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                viewModel.applyWildNumber(number)
                showWild = false
            },
            onDismiss = { showWild = false },
        )
    }

    // Resetting unmarks every called number, so confirm first.
    if (showResetConfirm) {
        // Read when the dialog is built so the text matches the count: 1 reads "number", anything
        // else "numbers".
        val calledCount = uiState.called.size
        // Only resetCalling runs on confirm. The cards and the pattern stay as they are.
        AlertDialog(
            onDismissRequest = { showResetConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    viewModel.resetCalling()
                    showResetConfirm = false
                }) {
                    Text("Reset")
                }
            },
            dismissButton = {
                TextButton(onClick = { showResetConfirm = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Reset this game?") },
            text = {
                Text(
                    "All $calledCount ${if (calledCount == 1) "number" else "numbers"} will be unmarked. Your cards and pattern stay the same.",
                    color = BingoColors.inkMuted, fontSize = 15.sp, fontFamily = nunito,
                )
            },
            shape = RoundedCornerShape(28.dp),
            containerColor = BingoColors.paper,
        )
    }

    // There is no confirm button. Each choice is a row in the body that closes the dialog first
    // and then acts, and Cancel only closes it.
    if (showClearConfirm) {
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showClearConfirm = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Start something new?") },
            text = {
                Column {
                    // Moves to the next part with the same cards, through playNext.
                    TextButton(onClick = { showClearConfirm = false; viewModel.playNext() }) {
                        Text("Next game, same cards")
                    }
                    // One button per pack game, in packGames order. An empty pack shows none.
                    uiState.packGames.forEach { (game, _) ->
                        TextButton(onClick = { showClearConfirm = false; onPlayPackGame(game) }) {
                            Text("Game $game")
                        }
                    }
                    TextButton(onClick = { showClearConfirm = false; onOpenGames() }) {
                        Text("Change games")
                    }
                    // startSessionFlow opens the pack pick-up sheet when pack games exist,
                    // otherwise it calls onStartSession.
                    TextButton(onClick = { showClearConfirm = false; startSessionFlow() }) {
                        Text("New session")
                    }
                    // resetSession deletes the cards through newGameDeletingCards before
                    // onStartSession starts a fresh session.
                    TextButton(onClick = { showClearConfirm = false; resetSession() }) {
                        Text("Clear cards and start over")
                    }
                }
            },
            shape = RoundedCornerShape(28.dp),
            containerColor = BingoColors.paper,
        )
    }

    // Choose which pack game to pick up.
    if (showPackPickUp) {
        // On a game choice, playPackGame makes that game active before its number is passed to
        // onScanPackGame, so scanning begins with the game already set.
        PackPickUpSheet(
            games = uiState.packGames.map { (game, count) -> PackGameRow(game, count, uiState.gameName(game)) },
            nextGame = uiState.newPackGame,
            onScanGame = { game ->
                showPackPickUp = false
                viewModel.playPackGame(game)
                onScanPackGame(game)
            },
            onNewPack = {
                showPackPickUp = false
                onStartSession()
            },
            onDismiss = { showPackPickUp = false },
        )
    }

    // From the menu's New Game while a game is going: the ways to start the next one.
    if (showNewGame.value) {
        // Opened by startTap from the menu. The choices inside close it by writing the shared
        // showNewGame flag.
        AlertDialog(
            onDismissRequest = { showNewGame.value = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showNewGame.value = false }, content = ComposableSingletonsPlayScreen.newGameCancelLabel)
            },
            title = ComposableSingletonsPlayScreen.newGameTitle,
            text = { NewGameChoices(viewModel, onOpenGames, startSessionFlow, viewModel::deleteAllCards, state, onPlayPackGame, showNewGame) },
            shape = RoundedCornerShape(28.dp),
            containerColor = BingoColors.paper,
        )
    }

    // "Next: Game N" once this game's planned parts are played: game N with its own cards.
    val secondGame = uiState.upNext?.takeIf { !it.sameCards }?.game
    // Shown only while the flag is set and upNext names a game with other cards. If upNext changes
    // to same cards, the dialog disappears even though the flag stays true.
    if (showSecondGame.value && secondGame != null) {
        // The close callback and the flag both clear showSecondGame, so either path in the dialog
        // closes it.
        SecondGameDialog(secondGame, viewModel, onPlayPackGame, { showSecondGame.value = false }, showSecondGame)
    }
}

/**
 * Each helper only reads or writes the value of the state it is given. Its name says which flag its
 * callers pass in.
 */
private fun readChoiceMenuFlag(state: MutableState<Boolean>): Boolean = state.value
private fun setChoiceMenuFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setWildPickerFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readWildPickerFlag(state: MutableState<Boolean>): Boolean = state.value
private fun readMultiChoiceFlag(state: MutableState<Boolean>): Boolean = state.value
private fun setMultiChoiceFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readPlayMenuFlag(state: MutableState<Boolean>): Boolean = state.value
private fun setPlayMenuFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readMarkWildFlag(state: MutableState<Boolean>): Boolean = state.value
private fun setMarkWildFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readNewGameFlag(state: MutableState<Boolean>): Boolean = state.value
private fun setNewGameFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readClearNumbersFlag(state: MutableState<Boolean>): Boolean = state.value
private fun setClearNumbersFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readPackPickUpFlag(state: MutableState<Boolean>): Boolean = state.value
private fun setPackPickUpFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun hasPackTap(onClose: () -> Unit, state: State<GameUiState>, flag: MutableState<Boolean>) {
    if (gameUiState(state).hasPack) setPackPickUpFlag(flag, true) else onClose()
}

private fun typeCardTap(onSelect: (BingoCard) -> Unit, model: GameViewModel, state: State<GameUiState>) {
    // The blank card is created for the current ball type and handed to onSelect, which in the
    // menu opens it by its id.
    onSelect(model.createBlankCard(gameUiState(state).gameType))
}

private fun startTap(onStart: () -> Unit, state: State<GameUiState>, flag: MutableState<Boolean>) {
    // Starts straight away only when nothing is called, no cards are in progress and there is no
    // pack. Any one of those present opens the New Game dialog instead.
    if (gameUiState(state).called.isEmpty() && gameUiState(state).progress.isEmpty() && !gameUiState(state).hasPack) onStart() else setNewGameFlag(flag, true)
}

/**
 * A RowScope extension so the menu sits in the header row. remember(model) keeps each method
 * reference the same across recompositions for as long as the view model is the same.
 */
@Composable
private fun RowScope.playMenuArea(onNewGame: () -> Unit, model: GameViewModel, onScan: () -> Unit, onTypeCard: () -> Unit, onSettings: () -> Unit, state: State<GameUiState>) {
    PlayMenu(
        canUndo = gameUiState(state).called.isNotEmpty(),
        onNewGame = onNewGame,
        onUndo = remember(model) { model::undoLastCall },
        canUndoWild = gameUiState(state).wildMarked.isNotEmpty(),
        onUndoWild = remember(model) { model::clearWildMarks },
        onScan = onScan,
        onTypeCard = onTypeCard,
        autoSayBingo = gameUiState(state).autoSayBingo,
        autoVibrate = gameUiState(state).autoVibrate,
        onAutoSayChange = remember(model) { model::setAutoSayBingo },
        onAutoVibrateChange = remember(model) { model::setAutoVibrate },
        onOpenSettings = onSettings,
    )
}

// Toggles the called numbers of a cell; a cell without numbers opens its card instead.
private fun cellTapped(onCardOpen: (String) -> Unit, model: GameViewModel, state: State<GameUiState>, card: BingoCard, i: Int) {
    // getOrElse gives 0 for an index past the cells, and values of zero or below count as no
    // number, as they do for the second number from secondAt.
    val n1 = card.cells.getOrElse(i) { 0 }.takeIf { it > 0 }
    val n2 = card.secondAt(i).takeIf { it > 0 }
    val marks = listOfNotNull(n1, n2)
    // Reads the called set at tap time through the State.
    val onMarks = marks.filter { gameUiState(state).calledSet.contains(it) }
    when {
        // Example for a cell holding 12 and 47. If 47 is called, only 47 is unmarked. If both are
        // called, both are unmarked. If neither is called, 12 is marked. A cell with no numbers
        // opens its card.
        marks.isEmpty() -> onCardOpen(card.id)
        onMarks.isNotEmpty() -> for (n in onMarks) model.toggleCalled(n)
        else -> model.toggleCalled(marks.first())
    }
}

/**
 * Any odd number already marked this way means the tap undoes all of them; otherwise every odd
 * number is marked. The haptic fires either way.
 */
private fun toggleOddMarks(haptic: HapticFeedback, model: GameViewModel, state: State<GameUiState>) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    if (gameUiState(state).oddMarked.isNotEmpty()) {
        model.undoMarkAllOddOrEven(even = false)
    } else {
        model.markAllOddOrEven(even = false)
    }
}

/**
 * Mirrors toggleOddMarks with even = true, checking evenMarked.
 */
private fun toggleEvenMarks(haptic: HapticFeedback, model: GameViewModel, state: State<GameUiState>) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    if (gameUiState(state).evenMarked.isNotEmpty()) {
        model.undoMarkAllOddOrEven(even = true)
    } else {
        model.markAllOddOrEven(even = true)
    }
}

private fun startChoiceTap(haptic: HapticFeedback, model: GameViewModel, state: MutableState<Boolean>, choice: GameChoice, keepCalls: Boolean) {
    setChoiceMenuFlag(state, false)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    model.startChoice(choice, keepCalls)
}

private fun dismissMenu(onClose: () -> Unit, state: MutableState<Boolean>) {
    setChoiceMenuFlag(state, false)
    onClose()
}

private fun multiChoiceTap(haptic: HapticFeedback, model: GameViewModel, state: MutableState<Boolean>, spec: MultiBingo, keepCalls: Boolean) {
    setMultiChoiceFlag(state, false)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    model.startChoice(GameChoice.Multi(spec), keepCalls)
}

private fun wildPick(haptic: HapticFeedback, onPick: (Int) -> Unit, state: MutableState<Boolean>, n: Int) {
    setWildPickerFlag(state, false)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    onPick(n)
}

private fun dismissWild(onClose: () -> Unit, state: MutableState<Boolean>) {
    setWildPickerFlag(state, false)
    onClose()
}

private fun markWildTap(haptic: HapticFeedback, model: GameViewModel, state: MutableState<Boolean>, n: Int) {
    setMarkWildFlag(state, false)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    model.markWildNumber(n)
}

private fun clearNumbersTap(haptic: HapticFeedback, model: GameViewModel, state: MutableState<Boolean>) {
    setClearNumbersFlag(state, false)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    model.clearAllNumbers()
}

// Empty-state play view: title, hint text, scan button, an optional shortcut
// to an already scanned game and the demo button.
@Composable
private fun EmptyPlay(
    plannedGame: Int?,
    onPlayPlanned: (Int) -> Unit,
    onScan: () -> Unit,
    onDemo: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The Sunburst matches the Box's size and is drawn behind the centered column.
    Box(modifier.fillMaxWidth()) {
        Sunburst(Modifier.matchParentSize(), intensity = 0.8f)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Negative spacing makes the three balls overlap by 10 dp.
            Row(horizontalArrangement = Arrangement.spacedBy((-10).dp), verticalAlignment = Alignment.Top) {
                BingoBall("B", BingoColors.red, 64.dp)
                BingoBall("7", BingoColors.amber, 52.dp)
                BingoBall("N", BingoColors.red, 58.dp)
            }
            Spacer(Modifier.height(22.dp))
            Text(
                "Grab your card!",
                fontFamily = lilitaOne,
                fontSize = 32.sp,
                color = BingoColors.red,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Scan all your cards, pick your game, and tap each number as it's called to daub every card at once.",
                fontFamily = nunito,
                fontSize = 16.sp,
                color = BingoColors.inkMuted,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(32.dp))
            FestiveButton(
                text = "Scan Cards",
                onClick = onScan,
                icon = Icons.Rounded.CameraAlt,
                modifier = Modifier.fillMaxWidth(),
                height = 80.dp,
                subtitle = "Up to 6 cards per scan",
            )
            // The shortcut appears only when a planned game number is known, and it starts that
            // pack game directly.
            if (plannedGame != null) {
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = { onPlayPlanned(plannedGame) }) {
                    Text(
                        "Or play Game $plannedGame you already scanned",
                        color = BingoColors.red,
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            TextButton(onClick = onDemo) {
                Text("Try a demo game first")
            }
        }
    }
}

/**
 * One set of switch colors shared by the two menu toggles.
 */
@Composable
private fun menuSwitchColors(): SwitchColors = SwitchDefaults.colors(
    checkedThumbColor = BingoColors.surface,
    checkedTrackColor = BingoColors.amber,
    checkedBorderColor = BingoColors.amber,
    uncheckedThumbColor = BingoColors.inkMuted,
    uncheckedTrackColor = BingoColors.paper,
    uncheckedBorderColor = BingoColors.line,
)

/**
 * The menu keeps its own open flag. Actions close the menu before running, but the two toggles
 * leave it open.
 */
@Composable
private fun PlayMenu(
    canUndo: Boolean,
    onNewGame: () -> Unit,
    onUndo: () -> Unit,
    canUndoWild: Boolean,
    onUndoWild: () -> Unit,
    onScan: () -> Unit,
    onTypeCard: () -> Unit,
    autoSayBingo: Boolean,
    autoVibrate: Boolean,
    onAutoSayChange: (Boolean) -> Unit,
    onAutoVibrateChange: (Boolean) -> Unit,
    onOpenSettings: () -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }) {
            Icon(Icons.Filled.MoreVert, contentDescription = "Game menu")
        }
        // Items run in four groups: game actions, card entry, toggles and settings.
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false },
            shape = RoundedCornerShape(16.dp),
            containerColor = BingoColors.paper,
        ) {
            // 1. Game actions
            DropdownMenuItem(
                text = { Text("Undo Wild") },
                onClick = { open = false; onUndoWild() },
                enabled = canUndoWild,
            )
            // Disabled when nothing has been called. Undo Wild is likewise disabled when no wild
            // marks exist.
            DropdownMenuItem(
                text = { Text("Undo") },
                onClick = { open = false; onUndo() },
                enabled = canUndo,
            )
            DropdownMenuItem(
                text = { Text("New Game") },
                onClick = { open = false; onNewGame() },
            )
            // 2. Card entry
            DropdownMenuItem(
                text = { Text("Scan BB Card") },
                onClick = { open = false; onScan() },
            )
            DropdownMenuItem(
                text = { Text("Type BB Card") },
                onClick = { open = false; onTypeCard() },
            )
            HorizontalDivider(color = BingoColors.line)
            // 3. Toggles — compact mini-switches, no checkbox boxes
            DropdownMenuItem(
                text = { Text("Auto-say BINGO") },
                onClick = { onAutoSayChange(!autoSayBingo) },
                trailingIcon = {
                    Switch(
                        checked = autoSayBingo,
                        onCheckedChange = null,           // taps route via the row click
                        modifier = Modifier.scale(0.75f),
                        colors = menuSwitchColors(),
                    )
                },
            )
            // Both toggles flip their setting with the row click and do not close the menu. The
            // switch has no onCheckedChange, so the row tap is its only input and it just shows
            // the current value.
            DropdownMenuItem(
                text = { Text("Auto-vibrate") },
                onClick = { onAutoVibrateChange(!autoVibrate) },
                trailingIcon = {
                    Switch(
                        checked = autoVibrate,
                        onCheckedChange = null,
                        modifier = Modifier.scale(0.75f),
                        colors = menuSwitchColors(),
                    )
                },
            )
            HorizontalDivider(color = BingoColors.line)
            // 4. Settings, last
            DropdownMenuItem(
                text = { Text("Settings") },
                onClick = { open = false; onOpenSettings() },
            )
        }
    }
}

/**
 * Reads gameState.value while composing, so the text and the options match the state when the
 * dialog was built. Each option clears dialogOpen before acting.
 */
@Composable
private fun NewGameChoices(
    model: GameViewModel,
    onPickGame: () -> Unit,
    onScanNewCards: () -> Unit,
    onDeleteAllCards: () -> Unit,
    gameState: androidx.compose.runtime.State<com.ixverix.bingobuddy.ui.GameUiState>,
    onPlayPackGame: (Int) -> Unit,
    dialogOpen: androidx.compose.runtime.MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Example: with 17 calls the label starts with "17 numbers have been called". With none it
        // only asks how to start.
        val calledLabel = if (gameState.value.called.isEmpty())
            "How do you want to start the next game?"
        else
            "${gameState.value.called.size} numbers have been called. How do you want to start the next game?"
        Text(calledLabel, color = BingoColors.inkMuted, fontSize = 15.sp, fontFamily = nunito)
        Spacer(Modifier.height(12.dp))

        // When a pack game is lined up, offer it as the first choice.
        gameState.value.nextPackGame?.let { n ->
            val cards = gameState.value.packGames.firstOrNull { it.first == n }?.second ?: 0
            // The card count is the second value of the first packGames entry for game n, or 0
            // when there is none. One card reads "card goes", any other count "cards go".
            NewGameOption(
                title = "Play Game $n of My Pack",
                subtitle = "Its $cards pre-scanned ${if (cards == 1) "card goes" else "cards go"} into play, numbers cleared",
                highlight = true
            ) {
                dialogOpen.value = false
                onPlayPackGame(n)
            }
        }

        NewGameOption(
            title = "Keep Cards, Clear Numbers",
            subtitle = "Same cards, fresh start"
        ) {
            dialogOpen.value = false
            // newGame keeps the cards and, as the option says, clears the numbers.
            model.newGame()
        }
        NewGameOption(
            title = "Keep Cards, Clear Marks, Change Game",
            subtitle = "Same cards, fresh start — pick a different game"
        ) {
            dialogOpen.value = false
            // newGame runs before onPickGame, so the game picker opens with the marks already
            // cleared.
            model.newGame()
            onPickGame()
        }
        // Offered only when numbers have been called, since otherwise there is nothing to keep.
        if (gameState.value.called.isNotEmpty()) {
            NewGameOption(
                title = "Keep Cards & Numbers",
                subtitle = "Pick the next game, called numbers stay marked"
            ) {
                dialogOpen.value = false
                // prepareContinueGame runs before the picker opens, so the called numbers stay
                // marked for the next game.
                model.prepareContinueGame()
                onPickGame()
            }
        }
        NewGameOption(
            title = "Scan New Cards",
            subtitle = if (gameState.value.hasPack) "Carry on with your pack, or start a new one"
                else "Current cards kept in Scans but stop playing"
        ) {
            dialogOpen.value = false
            // From PlayScreen this is startSessionFlow, which goes to the pack pick-up sheet when
            // pack games exist. The subtitle changes with hasPack to match.
            onScanNewCards()
        }
        NewGameOption(
            title = "Delete All Cards",
            subtitle = "Permanently removes every card from Scans",
            danger = true
        ) {
            dialogOpen.value = false
            // From PlayScreen this is viewModel.deleteAllCards.
            onDeleteAllCards()
        }
    }
}

@Composable
private fun SecondGameDialog(
    next: Int,
    model: GameViewModel,
    onPlayPackGame: (Int) -> Unit,
    onClose: () -> Unit,
    secondDialogOpen: androidx.compose.runtime.MutableState<Boolean>
) {
    // Dismissing from outside only calls onClose; Cancel also clears the shared flag.
    AlertDialog(
        onDismissRequest = onClose,
        containerColor = BingoColors.bg2,
        shape = RoundedCornerShape(20.dp),
        title = {
            Text(
                "Game $next is ready",
                fontSize = 19.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = nunito,
                color = BingoColors.ink
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    "All the packed cards are used up. Start game $next with its cards, keep these numbers marked, or begin fresh.",
                    fontSize = 15.sp,
                    color = BingoColors.ink,
                    fontFamily = nunito
                )
                Spacer(Modifier.height(12.dp))
                NewGameOption(
                    title = "Start Game $next With Its Cards",
                    subtitle = "Its travelling cards go into play, numbers cleared",
                    highlight = true
                ) {
                    // continuePack runs before onPlayPackGame(next), so the pack moves on before
                    // game next is started with its cards.
                    secondDialogOpen.value = false
                    model.continuePack()
                    onPlayPackGame(next)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                secondDialogOpen.value = false
                onClose()
            }) { Text("Cancel", fontFamily = nunito) }
        }
    )
}

@Composable
private fun NewGameOption(
    title: String,
    subtitle: String,
    danger: Boolean = false,
    highlight: Boolean = false,
    onClick: () -> Unit
) {
    // A highlighted option gets a soft amber background with the same 16 dp corners as the button
    // shape. A danger option shows its title in red.
    TextButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (highlight) Modifier.background(
                    BingoColors.amberSoft.copy(alpha = 0.45f),
                    RoundedCornerShape(16.dp)
                ) else Modifier
            ),
        shape = RoundedCornerShape(16.dp)
    ) {
        Column(Modifier.fillMaxWidth()) {
            Text(title, color = if (danger) BingoColors.red else BingoColors.ink,
                fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito)
            Text(subtitle, color = BingoColors.inkMuted, fontSize = 12.sp, fontFamily = nunito)
        }
    }
}

// Callbacks used by the play menu, and the reader for the play screen state.

// Closes the menu, then runs the chosen action.
private fun playMenuCloseThen(action: () -> Unit, state: MutableState<Boolean>) {
    setPlayMenuFlag(state, false)
    action()
}

private fun playMenuToggleFirst(onChange: (Boolean) -> Unit, current: Boolean) {
    onChange(!current)
}

private fun playMenuToggleSecond(onChange: (Boolean) -> Unit, current: Boolean) {
    onChange(!current)
}

// Closes the menu, then runs the chosen action.
private fun playMenuCloseThenSecond(action: () -> Unit, state: MutableState<Boolean>) {
    setPlayMenuFlag(state, false)
    action()
}

/**
 * Each call reads state.value afresh, so callers see the state current at the moment of the call.
 */
private fun gameUiState(state: State<GameUiState>): GameUiState = state.value
