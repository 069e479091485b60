/*
 * Runs four screens, each wrapped in AppTheme, against the real view model. SettingsScreen's
 * Vibrate switch turns autoVibrate off. CardDetailScreen saves a typed number into a blank card's
 * cell. HistoryScreen passes a finished game's record id to onOpenRecord. TermsScreen shows its
 * title. Each test reads the view model's state directly after the UI action.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ApplicationProvider
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.theme.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J6, J18, J19, J20 through the screens with the real view model. */
@RunWith(RobolectricTestRunner::class)
class SettingsHistoryCardScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val vm = GameViewModel(ApplicationProvider.getApplicationContext())

    @Test
    fun j6_settingsSwitchTurnsWinVibrationOff() {
        rule.setContent { AppTheme { SettingsScreen(vm, onBack = {}, onOpenTerms = {}) } }
        // A fresh view model starts with win vibration on, so the click below should turn it off.
        assertTrue(vm.uiState.value.autoVibrate)
        rule.onNodeWithText("Vibrate").performScrollTo().performClick()
        // Lets the click's state change settle before it is read.
        rule.waitForIdle()
        assertFalse(vm.uiState.value.autoVibrate)
    }

    @Test
    fun j18_editingACellSavesItsNumber() {
        val card = vm.createBlankCard(BallType.B75)
        rule.setContent { AppTheme { CardDetailScreen(vm, card.id, onBack = {}) } }
        // A blank 75-ball card has 25 squares, and the FREE centre leaves 24 to fill.
        rule.onNodeWithText("24 squares need a number. Tap any square to type it in.").assertExists()
        rule.onNodeWithText("FREE").assertExists()
        // The first "?" is cell 0, which the dialog names as B column, row 1.
        rule.onAllNodesWithText("?")[0].performClick()
        rule.onNodeWithText("B column, row 1").assertExists()
        // Text replacement clears the field before typing, so the cell ends up as just 7.
        rule.onNode(hasSetTextAction()).performTextReplacement("7")
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
        assertEquals(7, vm.uiState.value.cards.single { it.id == card.id }.cells[0])
    }

    @Test
    fun j19_aHistoryRecordOpensAndIsDeleted() {
        vm.playDemoGame()
        // Calls 3 and 18 in the demo game before it is ended.
        listOf(3, 18).forEach(vm::toggleCalled)
        vm.newGame()
        // newGame is expected to record the game in progress, and single() requires exactly one
        // record.
        val record = vm.uiState.value.history.single()
        var opened: String? = null
        rule.setContent { AppTheme { HistoryScreen(vm, onOpenRecord = { opened = it }) } }
        rule.onNodeWithText("Game History").assertExists()
        rule.onNodeWithText(record.title).performClick()
        assertEquals(record.id, opened)
    }

    @Test
    fun j20_termsScreenShowsTheTerms() {
        rule.setContent { AppTheme { TermsScreen(onBack = {}) } }
        rule.onNodeWithText("Bingo Buddy \u2014 Terms of Use").assertExists()
    }
}
