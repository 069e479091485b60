package com.ixverix.bingobuddy.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.MultiBingo
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.theme.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Play tab on the real view model, with the demo card in play. */
@RunWith(RobolectricTestRunner::class)
class PlayScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private lateinit var vm: GameViewModel

    @Before fun setUp() {
        vm = GameViewModel(rule.activity.application)
        vm.playDemoGame()
        rule.setContent { AppTheme { PlayScreen(viewModel = vm, onOpenGames = {}, onScanCard = {}, onStartSession = {}, onOpenCard = {}) } }
    }

    /** J9: a tap on the board marks its number; Mark Odd marks every odd number on the cards. */
    @Test fun boardTapAndMarkOddMark() {
        val n = vm.uiState.value.progress.single().card.cells.first { it > 0 }
        rule.onNodeWithText("$n").performClick()
        rule.runOnIdle { assertEquals(listOf(n), vm.uiState.value.called) }
        rule.onNodeWithContentDescription("Mark all odd numbers").performClick()
        rule.runOnIdle { assertTrue(vm.uiState.value.oddMarked.isNotEmpty()) }
    }

    /** J11: the pattern picker makes the picked game current. */
    @Test fun pickerChangesThePattern() {
        val state = vm.uiState.value
        val all = GameChoice.all(state.gameType, state.customPatterns)
        val choice = all[all.indexOfFirst { it.key == state.currentKey } + 1]  // in view: the list opens on the current game
        rule.onNodeWithContentDescription("Change game pattern").performClick()
        rule.onNodeWithText(choice.title).performClick()
        rule.onNodeWithText("Play ${choice.shortTitle}").performClick()
        rule.runOnIdle { assertEquals(choice.key, vm.uiState.value.currentKey) }
    }

    /** J11: on a small screen the Bingo Builder's keep switch is in reach, and off, the new game drops the called number. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun builderCanDropTheCalledNumbers() {
        vm.toggleCalled(vm.uiState.value.progress.single().card.cells.first { it > 0 })
        rule.onNodeWithContentDescription("Change game pattern").performClick()
        rule.onNodeWithText("Bingo Builder").performClick()
        val keep = rule.onNode(isToggleable() and hasAnySibling(hasText("Keep the 1 called number"))).performScrollTo()
        assertTrue(keep.fetchSemanticsNode().boundsInRoot.height > 0f)
        keep.performClick()
        rule.onNodeWithText("Play ${MultiBingo.DEFAULT.shortTitle}").performClick()
        rule.runOnIdle {
            assertEquals(emptyList<Int>(), vm.uiState.value.called)
            assertEquals(GameChoice.multiKey(MultiBingo.DEFAULT), vm.uiState.value.currentKey)
        }
    }
}
