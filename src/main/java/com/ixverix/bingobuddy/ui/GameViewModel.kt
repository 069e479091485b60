package com.ixverix.bingobuddy.ui

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.ixverix.bingobuddy.data.BackupCardReader
import com.ixverix.bingobuddy.data.BingoRepository
import com.ixverix.bingobuddy.data.CardScanService
import com.ixverix.bingobuddy.data.PersistedState
import com.ixverix.bingobuddy.data.ScanException
import com.ixverix.bingobuddy.data.ScannedCard
import com.ixverix.bingobuddy.data.TermsOfUse
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.model.CardProgress
import com.ixverix.bingobuddy.model.CustomPattern
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.GamePattern
import com.ixverix.bingobuddy.model.GameRecord
import com.ixverix.bingobuddy.model.OldPack
import com.ixverix.bingobuddy.model.PlannedGame

import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The game logic behind every screen. The saved [PersistedState] is the single source of truth:
 * each change is saved through [repository], and [uiState] is rebuilt from it, adding the progress
 * of every card in play and any win not yet acknowledged.
 */
class GameViewModel(app: Application) : AndroidViewModel(app) {
    internal val repository = BingoRepository(app)
    private val scanner = CardScanService()
    private val backupReader = BackupCardReader()

    private var saved = PersistedState()
    private val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    init {
        // loadSaved never suspends, so on the main thread the state is loaded before init returns.
        viewModelScope.launch {
            saved = loadSaved(app)
            _uiState.value = _uiState.value.copy(isLoaded = true)
            publish()
        }
    }

    // ---- state plumbing ----

    /** Applies [change] to the saved state, saves it and republishes. The first call starts the round's clock. */
    private fun edit(change: PersistedState.() -> PersistedState) {
        var next = saved.change()
        if (next.called.isNotEmpty() && next.roundStartedAt == null) next = next.copy(roundStartedAt = now())
        saved = next
        repository.save(next)
        publish()
    }

    /** Changes the fields that live only while the app runs (message, scan status, ...). */
    private fun setUi(change: GameUiState.() -> GameUiState) {
        _uiState.value = _uiState.value.change()
    }

    private fun publish() {
        val s = saved
        val base = _uiState.value.copy(
            cards = s.cards, inPlayIds = s.inPlayIds, pattern = s.pattern, called = s.called,
            winsClaimed = s.winsClaimed, history = s.history, roundStartedAt = s.roundStartedAt,
            activePackGame = s.activePackGame, customPatterns = s.customPatterns, favorites = s.favorites,
            customId = s.customId, plan = s.plan, planPart = s.planPart, autoSayBingo = s.autoSayBingo,
            autoVibrate = s.autoVibrate, oddMarked = s.oddMarked, evenMarked = s.evenMarked,
            wildMarked = s.wildMarked, wildNumber = s.wildNumber, termsAccepted = s.termsAccepted,
            oldPacks = s.oldPacks,
        )
        val called = s.called.toSet()
        // Only cards of the game's ball type can play it.
        val progress = s.cards.filter { it.id in s.inPlayIds && it.type == base.gameType }
            .map { CardProgress.evaluate(it, s.pattern, called, base.activeCustom, base.activeMulti) }
        // The first card holding a win whose keys aren't all acknowledged yet.
        val win = progress.firstNotNullOfOrNull { p ->
            (p.winningKeys - s.acknowledgedWins).takeIf { it.isNotEmpty() }
                ?.let { PendingWin(p, s.pattern, it, base.gameTitle ?: s.pattern.shortTitle) }
        }
        _uiState.value = base.copy(progress = progress, pendingWin = win)
    }

    private fun now() = System.currentTimeMillis()

    private fun newId() = UUID.randomUUID().toString()

    private val gameType: BallType get() = uiState.value.gameType

    /** Removes [numbers] from the calls and from every mark-all list. */
    private fun PersistedState.without(numbers: Collection<Int>): PersistedState = copy(
        called = called - numbers.toSet(),
        oddMarked = oddMarked - numbers.toSet(),
        evenMarked = evenMarked - numbers.toSet(),
        wildMarked = wildMarked - numbers.toSet(),
    )

    /** Appends [numbers] not yet called. */
    private fun PersistedState.calling(numbers: List<Int>): PersistedState =
        copy(called = called + numbers.filter { it !in called })

    /** Ends the round: with calls and cards in play, it goes into history as played without a claim
     *  (closest card kept); then every number is cleared. */
    private fun PersistedState.newRound(record: Boolean = true): PersistedState {
        val ui = uiState.value
        val closest = ui.progress.filter { it.remaining != Int.MAX_VALUE }.minByOrNull { it.remaining }
        val played = record && called.isNotEmpty() && ui.progress.isNotEmpty()
        return copy(
            history = if (played) listOf(toRecord(ui, closest, isWin = false)) + history else history,
            called = emptyList(), oddMarked = emptyList(), evenMarked = emptyList(),
            wildMarked = emptyList(), wildNumber = null, acknowledgedWins = emptySet(), roundStartedAt = null,
        )
    }

    private fun PersistedState.toRecord(ui: GameUiState, card: CardProgress?, isWin: Boolean) = GameRecord(
        id = newId(),
        pattern = pattern,
        startedAt = roundStartedAt ?: now(),
        endedAt = now(),
        calls = called,
        cardsPlayed = ui.progress.size,
        isWin = isWin,
        card = card?.card,
        winningCells = if (isWin) card?.winningCells.orEmpty() else emptySet(),
        remaining = card?.remaining,
        customName = ui.activeCustom?.name ?: ui.activeMulti?.title,
        recordType = ui.gameType,
    )

    /** Makes [choice] the current game. */
    private fun PersistedState.playing(choice: GameChoice): PersistedState = when (choice) {
        is GameChoice.Builtin -> copy(pattern = choice.pattern, customId = null)
        is GameChoice.Custom -> copy(pattern = GamePattern.CUSTOM, customId = choice.pattern.id)
        is GameChoice.Multi -> copy(pattern = GamePattern.MULTI_BINGO, customId = choice.spec.encode())
    }

    /** When no card in play fits the game's ball type, switches to the first game of the type most
     *  cards in play have. */
    private fun PersistedState.fittingType(): PersistedState {
        val counts = CardTypeGrouping(cards.filter { it.id in inPlayIds }).eachCount()
        val type = counts.maxByOrNull { it.value }?.key ?: return this
        val current = (if (pattern == GamePattern.CUSTOM) customPatterns.find { it.id == customId }?.type else null)
            ?: pattern.type
        return if (current in counts) this else copy(pattern = GamePattern.forType(type).first(), customId = null)
    }

    /** Moves the current pack to the old packs; its cards keep their game as [BingoCard.oldGame]. */
    private fun PersistedState.archivingPack(): PersistedState {
        val pack = cards.filter { it.packGame != null }
        if (pack.isEmpty()) return copy(plan = emptyList(), planPart = 0, activePackGame = null)
        val old = OldPack(newId(), pack.minOf { it.createdAt }, plan)
        return copy(
            cards = cards.map { if (it.packGame != null) it.copy(oldPack = old.id, oldGame = it.packGame, packGame = null) else it },
            oldPacks = oldPacks + old, plan = emptyList(), planPart = 0, activePackGame = null,
        )
    }

    private fun PersistedState.withoutCards(gone: (BingoCard) -> Boolean): PersistedState {
        val ids = cards.filter(gone).map { it.id }.toSet()
        return copy(cards = cards.filterNot(gone), inPlayIds = inPlayIds - ids)
    }

    private fun PersistedState.updatingCard(id: String, change: (BingoCard) -> BingoCard) =
        copy(cards = cards.map { if (it.id == id) change(it) else it })

    // ---- calling numbers ----

    /** Calls [number], or un-calls it when it was called. */
    fun toggleCalled(number: Int) = edit { if (number in called) without(listOf(number)) else calling(listOf(number)) }

    /** Marks every odd (or even) number of the game's ball type; only the ones this adds are remembered. */
    fun markAllOddOrEven(even: Boolean) {
        val numbers = (1..gameType.maxNumber).filter { (it % 2 == 0) == even }
        edit {
            val added = numbers.filter { it !in called }
            if (even) calling(added).copy(evenMarked = evenMarked + added)
            else calling(added).copy(oddMarked = oddMarked + added)
        }
    }

    fun undoMarkAllOddOrEven(even: Boolean) = edit { without(if (even) evenMarked else oddMarked) }

    fun undoLastCall() = edit { called.lastOrNull()?.let { without(listOf(it)) } ?: this }

    /** Unmarks every called number; cards and game stay. */
    fun resetCalling() = edit { newRound(record = false) }

    fun clearAllNumbers() = resetCalling()

    // ---- wild number ----

    /** Marks every number that starts or ends with the digit [number], replacing an earlier wild number. */
    fun applyWildNumber(number: Int) {
        val numbers = (1..gameType.maxNumber).filter { n -> n.toString().let { it.first().digitToInt() == number || it.last().digitToInt() == number } }
        edit {
            val cleared = without(wildMarked)
            val added = numbers.filter { it !in cleared.called }
            cleared.calling(added).copy(wildMarked = added, wildNumber = number)
        }
    }

    fun markWildNumber(number: Int) = applyWildNumber(number)

    fun undoWildMark() = edit { without(wildMarked).copy(wildMarked = emptyList(), wildNumber = null) }

    fun clearWildMarks() = undoWildMark()

    // ---- choosing games ----

    /** Starts [choice]; the called numbers stay when [keepCalls] is set, else a new round begins. */
    fun startChoice(choice: GameChoice, keepCalls: Boolean = false) {
        edit { (if (keepCalls) this else newRound()).playing(choice) }
        setUi { copy(keepCallsOnStart = false) }
    }

    /** The picker's request: [keepCalls] keeps the called numbers unless [resetCalled]. */
    fun requestGame(choice: GameChoice, resetCalled: Boolean, keepCalls: Boolean) =
        startChoice(choice, keepCalls = keepCalls && !resetCalled)

    fun toggleFavorite(key: String) = edit { copy(favorites = if (key in favorites) favorites - key else favorites + key) }

    fun consumeJustSaved() = setUi { copy(justSavedKey = null) }

    /** The next game started keeps the called numbers. */
    fun prepareContinueGame() = setUi { copy(keepCallsOnStart = true) }

    fun cancelContinueGame() = setUi { copy(keepCallsOnStart = false) }

    // ---- sessions and packs ----

    /** A fresh session: the round ends, the pack moves to the old packs and no card is in play. */
    fun beginSession() = edit { newRound().archivingPack().copy(inPlayIds = emptySet()) }

    /** Keeps the cards, clears the numbers. */
    fun newGame() = edit { newRound() }

    /** Ends the round and deletes the cards that were in play. */
    fun newGameDeletingCards() = edit { newRound().let { s -> s.withoutCards { it.id in s.inPlayIds } } }

    /** The next game on the same cards: the planned game's next part, or a new round (the next pack
     *  game, with its own cards, is [continuePack]). */
    fun playNext() {
        val next = uiState.value.upNext
        val plan = uiState.value.activePlan
        when {
            next != null && next.sameCards && plan != null -> {
                val choice = GameChoice.resolve(plan.parts[next.part], saved.customPatterns) ?: return newGame()
                edit { (if (next.keepCalls) this else newRound()).playing(choice).copy(planPart = next.part) }
            }
            else -> newGame()
        }
    }

    /** Puts the cards of pack game [game] into play with numbers cleared, under its planned game. */
    fun playPackGame(game: Int) = edit {
        val choice = plan.find { it.game == game }?.let { GameChoice.resolve(it.first, customPatterns) }
        val started = newRound().copy(
            activePackGame = game, planPart = 0,
            inPlayIds = cards.filter { it.packGame == game }.map { it.id }.toSet(),
        )
        choice?.let { started.playing(it) } ?: started.fittingType()
    }

    /** Carries on with the pack's next game. */
    fun continuePack() {
        uiState.value.nextPackGame?.let { playPackGame(it) }
    }

    /** Plays the model's sample card for the current ball type, numbers cleared. */
    fun playDemoGame() = edit {
        val sample = GamePattern.sampleCard(gameType)
        val card = cards.firstOrNull { it.isSameCardAs(sample) }
            ?: sample.copy(id = newId(), label = nextLabel, createdAt = now())
        val known = card in cards
        newRound().copy(
            cards = if (known) cards else cards + card,
            nextLabel = if (known) nextLabel else nextLabel + 1,
            inPlayIds = setOf(card.id), activePackGame = null, planPart = 0,
        )
    }

    /** Sets the planned parts of pack game [game]; no parts removes it from the plan. */
    fun setPlan(game: Int, parts: List<String>, keepCalls: Boolean) = edit {
        val others = plan.filter { it.game != game }
        val next = copy(plan = (if (parts.isEmpty()) others else others + PlannedGame.of(game, parts, keepCalls)).sortedWith(PlannedGameComparator()))
        // The game being played follows its new plan while nothing is called yet.
        val first = parts.firstOrNull()?.let { GameChoice.resolve(it, customPatterns) }
        if (game == activePackGame && called.isEmpty() && first != null) next.playing(first).copy(planPart = 0) else next
    }

    /** Brings old pack [id] back as the current pack (the current one becomes an old pack) and plays its first game. */
    fun playOldPack(id: String) {
        val old = saved.oldPacks.find { it.id == id } ?: return
        edit {
            val s = newRound().archivingPack()
            s.copy(
                cards = s.cards.map { if (it.oldPack == id) it.copy(packGame = it.oldGame, oldPack = null, oldGame = null) else it },
                oldPacks = s.oldPacks - old, plan = old.plan,
            )
        }
        uiState.value.packGames.firstOrNull()?.let { playPackGame(it.first) }
    }

    fun deleteOldPack(id: String) = edit { withoutCards { it.oldPack == id }.copy(oldPacks = oldPacks.filter { it.id != id }) }

    /** Deletes every card of the current pack and its plan. */
    fun deletePack() = edit { withoutCards { it.packGame != null }.copy(plan = emptyList(), planPart = 0, activePackGame = null) }

    fun deletePackGame(game: Int) = edit {
        withoutCards { it.packGame == game }.copy(
            plan = plan.filter { it.game != game },
            activePackGame = activePackGame.takeIf { it != game },
        )
    }

    fun deleteAllCards() = edit {
        withoutCards { true }.copy(oldPacks = emptyList(), plan = emptyList(), planPart = 0, activePackGame = null)
    }

    // ---- wins ----

    /** Acknowledges the pending win; [deactivate] also ends the game and clears the numbers. */
    private fun acknowledgeWin(deactivate: Boolean) {
        val win = uiState.value.pendingWin ?: return
        edit {
            val seen = copy(acknowledgedWins = acknowledgedWins + win.keys)
            if (deactivate) seen.newRound(record = false) else seen
        }
    }

    /** Claims the pending win: it goes into history, then the game ends. */
    fun claimWin() {
        val win = uiState.value.pendingWin ?: return
        edit { copy(history = listOf(toRecord(uiState.value, win.progress, isWin = true)) + history, winsClaimed = winsClaimed + 1) }
        acknowledgeWin(deactivate = true)
    }

    fun keepPlaying() = acknowledgeWin(deactivate = false)

    // ---- cards ----

    /** Adds a blank card of [type] (75-ball when null) and puts it in play. */
    fun createBlankCard(type: BallType?): BingoCard {
        val card = BingoCard.empty(newId(), saved.nextLabel, type ?: BallType.B75, now())
        edit { copy(cards = cards + card, nextLabel = nextLabel + 1, inPlayIds = inPlayIds + card.id) }
        return card
    }

    fun setInPlay(id: String, inPlay: Boolean) = edit { copy(inPlayIds = if (inPlay) inPlayIds + id else inPlayIds - id) }

    fun updateCell(id: String, index: Int, value: Int) = edit { updatingCard(id) { it.withCell(index, value) } }

    fun updateCellB(id: String, index: Int, value: Int) = edit { updatingCard(id) { it.withCellB(index, value) } }

    /** Sets the printed ids; a blank one is removed. */
    fun updateCardIds(id: String, freeSpaceId: String, cornerId: String) = edit {
        updatingCard(id) { it.copy(freeSpaceId = freeSpaceId.ifBlank { null }, cornerId = cornerId.ifBlank { null }) }
    }

    /** Moves a card to pack game [game] (null: a single card); it leaves any old pack it was in. */
    fun setCardPackGame(id: String, game: Int?) = edit { updatingCard(id) { it.copy(packGame = game, oldPack = null, oldGame = null) } }

    fun deleteCard(id: String) {
        edit { withoutCards { it.id == id } }
        setUi { copy(recheckIds = recheckIds - id) }
    }

    // ---- patterns ----

    /** Adds or replaces [pattern], in or out of the favourites, and signals it as just saved. */
    fun saveCustomPattern(pattern: CustomPattern, favorite: Boolean) {
        val key = GameChoice.customKey(pattern.id)
        edit {
            val known = customPatterns.any { it.id == pattern.id }
            copy(
                customPatterns = if (known) customPatterns.map { if (it.id == pattern.id) pattern else it } else customPatterns + pattern,
                favorites = if (!favorite) favorites - key else if (key in favorites) favorites else favorites + key,
            )
        }
        setUi { copy(justSavedKey = key) }
    }

    /** Deletes a custom pattern; a game playing it falls back to the first game of its ball type. */
    fun deleteCustomPattern(id: String) = edit {
        val gone = customPatterns.find { it.id == id } ?: return@edit this
        val playing = pattern == GamePattern.CUSTOM && customId == id
        copy(customPatterns = customPatterns - gone, favorites = favorites - GameChoice.customKey(id))
            .let { if (playing) it.copy(pattern = GamePattern.forType(gone.type).first(), customId = null) else it }
    }

    // ---- history ----

    fun deleteRecord(id: String) = edit { copy(history = history.filter { it.id != id }) }

    fun clearHistory() = edit { copy(history = emptyList()) }

    // ---- settings and messages ----

    fun setAutoSayBingo(on: Boolean) = edit { copy(autoSayBingo = on) }

    fun setAutoVibrate(on: Boolean) = edit { copy(autoVibrate = on) }

    /** Records that the current terms (by their date) were accepted. */
    fun acceptTerms() = edit { copy(termsAccepted = TermsOfUse.LAST_UPDATED) }

    fun dismissMessage() = setUi { copy(message = null) }

    // ---- scanning ----

    /** The pack game new scans are saved to; null saves single cards. */
    fun setScanPackGame(game: Int?) = setUi { copy(scanPackGame = game) }

    /** Forgets the last scan's result, so the next visit to the scanner starts fresh. */
    fun resetScan() = setUi { copy(scanStatus = ScanStatus.Idle) }

    /**
     * Reads the cards in [bitmap] with the card reader, or with the on-device backup reader when the
     * reader's failure allows it, and saves the new ones. Cards read with blank squares are re-checked
     * by the backup reader afterwards.
     */
    fun scanCard(bitmap: Bitmap, type: BallType) {
        setUi { copy(scanStatus = ScanStatus.Reading) }
        viewModelScope.launch {
            val status = try {
                val (cards, usedBackup) = try {
                    scanner.scan(scanCardBase64(bitmap), type) to false
                } catch (e: ScanException) {
                    if (!e.backupOk) throw e
                    backupReader.read(bitmap, type) to true
                }
                addScanned(cards, type, usedBackup)
            } catch (e: ScanException) {
                ScanStatus.Failed(e.message ?: "Couldn't read the card. Please try again.")
            }
            setUi { copy(scanStatus = status) }
            if (status is ScanStatus.Done && !status.usedBackup) recheck(bitmap, type, status.cardIds - status.duplicateIds.toSet())
        }
    }

    /**
     * Saves [scanned] cards to the scan pack game. A card that matches a saved one (the same grid, or
     * the same printed id without contradicting grids) is reported as a duplicate and not added again.
     * New cards play when they belong to the game being played.
     */
    internal fun addScanned(scanned: List<ScannedCard>, type: BallType, usedBackup: Boolean): ScanStatus.Done {
        val game = uiState.value.scanPackGame
        val ids = mutableListOf<String>()
        val duplicates = mutableListOf<String>()
        edit {
            var s = this
            // A fresh session starts playing the first game scanned into it, under its planned game.
            if (game != null && s.activePackGame == null && s.inPlayIds.isEmpty()) s = s.copy(activePackGame = game, planPart = 0)
                .let { t -> t.plan.find { it.game == game }?.let { GameChoice.resolve(it.first, t.customPatterns) }?.let { t.playing(it) } ?: t }
            for (read in scanned) {
                val card = BingoCard(
                    id = newId(), label = s.nextLabel, type = type, cells = read.cells, createdAt = now(),
                    cellsB = read.cellsB, freeSpaceId = read.freeSpaceId, cornerId = read.cornerId, packGame = game,
                )
                val known = s.cards.firstOrNull {
                    it.isSameCardAs(card) || (it.type == type && it.printedIds.any { id -> id in card.printedIds } &&
                        !BingoCard.gridsContradict(it.cells, card.cells))
                }
                if (known != null) {
                    ids += known.id
                    duplicates += known.id
                    continue
                }
                ids += card.id
                val plays = game == s.activePackGame
                s = s.copy(cards = s.cards + card, nextLabel = s.nextLabel + 1, inPlayIds = if (plays) s.inPlayIds + card.id else s.inPlayIds)
            }
            s.fittingType()
        }
        return ScanStatus.Done(ids, duplicates, game, usedBackup)
    }

    /** Fills blank squares of the cards [ids] from the backup reader's read of the same photo. */
    private suspend fun recheck(bitmap: Bitmap, type: BallType, ids: List<String>) {
        val blank = saved.cards.filter { it.id in ids && it.missingCount > 0 }.map { it.id }
        if (blank.isEmpty()) return
        setUi { copy(recheckIds = recheckIds + blank) }
        val reads = try { backupReader.read(bitmap, type) } catch (e: ScanException) { emptyList() }
        fillBlanks(blank, reads)
        setUi { copy(recheckIds = recheckIds - blank.toSet()) }
    }

    /** Fills each blank square of the cards [ids] from the read of the same card in [reads], if any. */
    internal fun fillBlanks(ids: List<String>, reads: List<ScannedCard>) {
        var filled = 0
        edit {
            copy(cards = cards.map { card ->
                val read = reads.firstOrNull { card.id in ids && BingoCard.isSameGrid(card.type, card.cells, card.type, it.cells) }
                    ?: return@map card
                // A number already on the card isn't written twice.
                card.cells.indices.fold(card) { c, i ->
                    val n = read.cells[i]
                    if (c.isBlank(i) && n > 0 && n !in c.numbers) c.withCell(i, n).also { filled++ } else c
                }
            })
        }
        if (filled > 0) setUi { copy(message = "Filled $filled blank ${if (filled == 1) "square" else "squares"} from a second look.") }
    }
}
