/*
 * Exercises GameViewModel under Robolectric, reading uiState after each call. Assigning vm =
 * start() builds a second view model on the same application context, which is how the tests check
 * what survives a restart. Most tests call playDemoGame, so the called numbers refer to the sample
 * card. grid builds other 75-ball cards for scans, with column c counting up from c*15+1+offset
 * and 0 in the centre.
 */
package com.ixverix.bingobuddy.ui

import androidx.test.core.app.ApplicationProvider
import com.ixverix.bingobuddy.data.ScannedCard
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoKind
import com.ixverix.bingobuddy.model.CustomPattern
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.GamePattern
import com.ixverix.bingobuddy.model.MultiBingo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs J9-J21 through the view model as the app creates it; a new instance is a restart. */
@RunWith(RobolectricTestRunner::class)
class GameViewModelTest {
    /**
     * Kept as a var so a test can swap in a new view model; the ui getter reads whichever one is
     * current.
     */
    private var vm = start()
    private val ui get() = vm.uiState.value

    private fun start() = GameViewModel(ApplicationProvider.getApplicationContext())

    // The demo card (GamePattern.sampleCard): top row 3 18 34 49 65, corners 3 65 14 68.
    private val topRow = listOf(3, 18, 34, 49, 65)

    /** A 75-ball grid unlike the sample card: column c holds c*15+1+offset.. down the rows. */
    private fun grid(offset: Int) = List(25) { i -> if (i == 12) 0 else (i % 5) * 15 + 1 + i / 5 + offset }

    @Test
    fun j9_callingNumbersWinsOnALineAndOnAQuota() {
        vm.playDemoGame()
        // Calling four of the five top-row numbers leaves remaining at 1 and no pending win.
        topRow.dropLast(1).forEach(vm::toggleCalled)
        assertEquals(1, ui.progress.single().remaining)
        assertNull(ui.pendingWin)
        vm.toggleCalled(65)
        assertEquals(setOf(0, 1, 2, 3, 4), ui.pendingWin!!.progress.winningCells)
        vm.undoLastCall()
        assertNull(ui.pendingWin)
        // Marking the odd numbers marks every odd number from 1 to 75 except 3 and 49, which are
        // already called; the undo restores exactly the earlier calls.
        vm.markAllOddOrEven(even = false)
        assertEquals((1..75).filter { it % 2 == 1 } - setOf(3, 49), ui.oddMarked)
        vm.undoMarkAllOddOrEven(even = false)
        assertEquals(topRow.dropLast(1), ui.called)

        // Starting a choice clears the calls. Seven sample-card numbers give no win, and the
        // eighth, 40, wins with a key ending in :quota.
        vm.startChoice(GameChoice.Builtin(GamePattern.entries.first { it.isQuota && it.type == BallType.B75 }))
        assertTrue(ui.called.isEmpty())
        listOf(3, 18, 34, 49, 65, 7, 22).forEach(vm::toggleCalled)
        assertNull(ui.pendingWin)
        vm.toggleCalled(40)
        assertTrue(ui.pendingWin!!.keys.single().endsWith(":quota"))
        vm.resetCalling()
        assertTrue(ui.called.isEmpty() && ui.pendingWin == null)
    }

    @Test
    fun j10_wildNumberMarksAndUndoes() {
        vm.playDemoGame()
        vm.toggleCalled(17)
        // Wild 7 marks every number with a digit 7; 17 is missing from the list because it was
        // already called.
        vm.applyWildNumber(7)
        assertEquals(7, ui.wildNumber)
        assertEquals(listOf(7, 27, 37, 47, 57, 67, 70, 71, 72, 73, 74, 75), ui.wildMarked)
        // The marked 72 joins the calls, and undoWildMark removes it and clears the wild number.
        vm.markWildNumber(2)
        assertTrue(72 in ui.called && 7 !in ui.called && 17 in ui.called)
        vm.undoWildMark()
        assertEquals(listOf(17), ui.called)
        assertNull(ui.wildNumber)
    }

    @Test
    fun j11_choosingAMultiBingoAndACustomGame() {
        vm.playDemoGame()
        val multi = MultiBingo(2, setOf(BingoKind.HORIZONTAL))
        vm.startChoice(GameChoice.Multi(multi), keepCalls = false)
        assertEquals(multi, ui.activeMulti)
        assertEquals("Double Bingo", ui.gameTitle)

        val corners = CustomPattern("c1", "Corners", listOf(setOf(0, 4, 20, 24)))
        vm.saveCustomPattern(corners, favorite = false)
        vm.toggleCalled(3)
        // resetCalled = false with keepCalls = true keeps the 3 already called, so the corner
        // numbers 65, 14 and 68 complete the custom pattern, whose name becomes the win title.
        vm.requestGame(GameChoice.Custom(corners), resetCalled = false, keepCalls = true)
        assertEquals(corners, ui.activeCustom)
        assertEquals(listOf(3), ui.called)
        listOf(65, 14, 68).forEach(vm::toggleCalled)
        assertEquals("Corners", ui.pendingWin!!.title)
        vm.requestGame(GameChoice.Builtin(GamePattern.STRAIGHT_LINE), resetCalled = true, keepCalls = true)
        assertTrue(ui.called.isEmpty())
        assertEquals(GamePattern.STRAIGHT_LINE, ui.pattern)
    }

    @Test
    fun j12_packGamesPlayInPlanOrder() {
        // Pack game 1 plans BLACKOUT and then STRAIGHT_LINE. Each scanned card takes the pack game
        // set just before its scan.
        vm.setPlan(1, listOf(GameChoice.builtinKey(GamePattern.BLACKOUT), GameChoice.builtinKey(GamePattern.STRAIGHT_LINE)), keepCalls = true)
        vm.setScanPackGame(1)
        val first = vm.addScanned(listOf(ScannedCard(grid(0), null, null)), BallType.B75, false).cardIds.single()
        vm.setScanPackGame(2)
        val second = vm.addScanned(listOf(ScannedCard(grid(5), null, null)), BallType.B75, false).cardIds.single()
        assertEquals(listOf(1 to 1, 2 to 1), ui.packGames)
        // The first game scanned into a fresh session plays, under its planned first part.
        assertEquals(setOf(first), ui.inPlayIds)
        assertEquals(GamePattern.BLACKOUT, ui.pattern)

        assertEquals(UpNext(1, true, GamePattern.STRAIGHT_LINE.shortTitle, keepCalls = true, part = 1), ui.upNext)
        vm.toggleCalled(1)
        // Moving to plan part 1 keeps the call of 1, because the plan was set with keepCalls.
        vm.playNext()
        assertEquals(GamePattern.STRAIGHT_LINE, ui.pattern)
        assertEquals(1, ui.planPart)
        assertEquals(listOf(1), ui.called)
        // Past the last part, "next game, same cards" keeps the cards; the next pack game is continuePack.
        vm.playNext()
        assertEquals(setOf(first), ui.inPlayIds)
        assertTrue(ui.called.isEmpty())
        vm.continuePack()
        assertEquals(2, ui.activePackGame)
        assertEquals(setOf(second), ui.inPlayIds)
        // Leaving the first game without a claim records it as the only history entry, a loss.
        assertFalse(ui.history.single().isWin)

        // After beginSession, moving the second card out of pack games leaves only the first pack
        // as an old pack, and playOldPack restores it as game 1.
        vm.beginSession()
        assertTrue(ui.inPlayIds.isEmpty() && ui.plan.isEmpty() && ui.packGames.isEmpty())
        vm.setCardPackGame(second, null)
        assertTrue(ui.cards.single { it.id == second }.isSingle)
        vm.playOldPack(ui.oldPacks.single().id)
        assertEquals(1, ui.activePackGame)
        assertEquals(setOf(first), ui.inPlayIds)
    }

    @Test
    fun j13_claimGoesToHistoryAndKeepPlayingAcknowledges() {
        vm.playDemoGame()
        topRow.forEach(vm::toggleCalled)
        // The claim stores a winning record holding the calls in order, counts the win, and clears
        // both the calls and the pending win.
        vm.claimWin()
        val record = ui.history.single()
        assertTrue(record.isWin)
        assertEquals(topRow, record.calls)
        assertEquals(1, ui.winsClaimed)
        assertTrue(ui.called.isEmpty() && ui.pendingWin == null)

        topRow.forEach(vm::toggleCalled)
        // After keepPlaying, calling 7 raises nothing new; 11, 1 and 14 then complete the left
        // column 3 7 11 1 14, which raises a new win.
        vm.keepPlaying()
        assertNull(ui.pendingWin)
        vm.toggleCalled(7)
        assertNull(ui.pendingWin)
        listOf(11, 1, 14).forEach(vm::toggleCalled)
        assertNotNull(ui.pendingWin)
    }

    @Test
    fun j14_favouritesToggleAndPersist() {
        val key = GameChoice.builtinKey(GamePattern.BLACKOUT)
        // The favourite is saved, so the view model built by start() loads it back.
        vm.toggleFavorite(key)
        vm = start()
        assertEquals(listOf(key), ui.favorites)
        vm.toggleFavorite(key)
        assertTrue(ui.favorites.isEmpty())
    }

    @Test
    fun j15_customPatternSavedUpdatedAndDeleted() {
        val cross = CustomPattern("p1", "Cross", listOf(setOf(2, 7, 12, 17, 22, 10, 11, 13, 14)))
        // justSavedKey holds the pattern's c: key until consumeJustSaved clears it; saving the
        // same id again replaces the pattern.
        vm.saveCustomPattern(cross, favorite = true)
        assertEquals(GameChoice.customKey("p1"), ui.justSavedKey)
        vm.consumeJustSaved()
        assertNull(ui.justSavedKey)
        vm.saveCustomPattern(cross.copy(name = "Plus"), favorite = true)
        assertEquals(listOf("Plus"), ui.customPatterns.map { it.name })
        vm.startChoice(GameChoice.Custom(ui.customPatterns.single()))
        assertEquals("Plus", ui.gameTitle)

        // Deleting the active custom pattern also drops it from the favourites and falls back to
        // the first 75-ball game.
        vm.deleteCustomPattern("p1")
        assertTrue(ui.customPatterns.isEmpty() && ui.favorites.isEmpty())
        assertEquals(GamePattern.forType(BallType.B75).first(), ui.pattern)
    }

    @Test
    fun j18_cardEditsAndDelete() {
        val card = vm.createBlankCard(BallType.B75)
        // updateCellB sets a second number that secondAt reads back; the blank second id passed to
        // updateCardIds is left out of printedIds.
        vm.updateCell(card.id, 0, 5)
        vm.updateCellB(card.id, 0, 9)
        vm.updateCardIds(card.id, "123", " ")
        vm.setCardPackGame(card.id, 3)
        val edited = ui.cards.single()
        assertEquals(listOf(5, 9), listOf(edited.cells[0], edited.secondAt(0)))
        assertEquals(listOf("123"), edited.printedIds)
        assertEquals(3, edited.packGame)
        vm.setInPlay(card.id, false)
        assertTrue(ui.inPlayIds.isEmpty())
        vm.deleteCard(card.id)
        assertTrue(ui.cards.isEmpty())
    }

    @Test
    fun j19_historyRecordsDeletedAndCleared() {
        vm.playDemoGame()
        topRow.forEach(vm::toggleCalled)
        vm.claimWin()
        vm.toggleCalled(3)
        // Starting a new game after calling 3 records that game as a loss; the history lists the
        // newest record first.
        vm.newGame()
        assertEquals(listOf(false, true), ui.history.map { it.isWin })
        vm.deleteRecord(ui.history.first().id)
        assertEquals(listOf(true), ui.history.map { it.isWin })
        vm.clearHistory()
        assertTrue(ui.history.isEmpty())
    }

    @Test
    fun j21_aRestartRestoresTheState() {
        vm.playDemoGame()
        vm.toggleCalled(3)
        // A call, the vibration setting and the accepted terms are changed first, so comparing the
        // whole uiState checks that each of them is restored.
        vm.setAutoVibrate(false)
        vm.acceptTerms()
        val before = ui
        vm = start()
        assertTrue(ui.isLoaded)
        assertEquals(before, ui)
    }

    @Test
    fun scansReportDuplicatesAndKeepACardThatSharesAnIdButContradicts() {
        val a = ScannedCard(grid(0), null, "77")
        vm.addScanned(listOf(a), BallType.B75, false)
        // The same grid, and the same id on a read too sparse to compare, are the card already saved.
        val partial = a.copy(cells = grid(0).mapIndexed { i, n -> if (i < 22) 0 else n })
        val again = vm.addScanned(listOf(a, partial), BallType.B75, false)
        assertEquals(List(2) { ui.cards.single().id }, again.duplicateIds)
        // A card printed with the same id whose numbers contradict is another card.
        assertTrue(vm.addScanned(listOf(a.copy(cells = grid(5))), BallType.B75, false).duplicateIds.isEmpty())
        assertEquals(2, ui.cards.size)
    }

    @Test
    fun aSecondLookFillsBlanksOnlyFromTheSameCard() {
        // Cell 0 is blank, and grid(10) would hold 11 there. A read from grid(5) disagrees with
        // the other cells, so the blank stays 0; a read from grid(10) fills it and sets a message.
        val blank = grid(10).mapIndexed { i, n -> if (i == 0) 0 else n }
        val id = vm.addScanned(listOf(ScannedCard(blank, null, null)), BallType.B75, false).cardIds.single()
        vm.fillBlanks(listOf(id), listOf(ScannedCard(grid(5), null, null)))
        assertEquals(0, ui.cards.single().cells[0])
        vm.fillBlanks(listOf(id), listOf(ScannedCard(grid(10), null, null)))
        assertEquals(11, ui.cards.single().cells[0])
        assertNotNull(ui.message)
    }
}
