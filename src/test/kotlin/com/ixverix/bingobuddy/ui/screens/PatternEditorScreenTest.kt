package com.ixverix.bingobuddy.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.ui.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J15: a drawn pattern is saved (75-ball squares; 90-ball as 3×5 ticket indexes), in favourites and playable. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class PatternEditorScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val vm = GameViewModel(ApplicationProvider.getApplicationContext())
    /**
     * Flipped by onDone, which the editor is expected to call once the pattern is saved.
     */
    private var done = false

    private fun drawAndSave(type: BallType, vararg cells: String) {
        // A null patternId opens the editor on a new pattern rather than an existing one.
        rule.setContent { PatternEditorScreen(viewModel = vm, patternId = null, onDone = { done = true }, drawType = type) }
        // onNode expects exactly one match, so this also checks that the editor has a single text
        // field, the name.
        rule.onNode(hasSetTextAction()).performTextInput("Cross")
        cells.forEach { rule.onNodeWithContentDescription(it).performClick() }
        // The save button may sit below the visible area, so it is scrolled to before the click.
        rule.onNodeWithText("Save Pattern").performScrollTo().performClick()
    }

    @Test
    fun j15_savesADrawnPatternThatPlays() {
        drawAndSave(BallType.B75, "B row 1", "I row 2")
        // single() fails unless exactly one custom pattern was saved.
        val saved = vm.uiState.value.customPatterns.single()
        // The three values sit in one list so a single assertion shows them all when it fails.
        assertEquals(listOf("Cross", listOf(setOf(0, 6)), BallType.B75), listOf(saved.name, saved.ways, saved.type))
        assertEquals(listOf(GameChoice.customKey(saved.id)), vm.uiState.value.favorites)
        assertTrue(done)
        // Starting the saved pattern as a Custom choice should make its name the game title.
        vm.startChoice(GameChoice.Custom(saved))
        assertEquals("Cross", vm.uiState.value.gameTitle)
    }

    @Test
    fun drawnWaysSurviveARecreatedScreen() {
        // Lets the test save and restore the content's saveable state as a recreated screen would.
        val restore = StateRestorationTester(rule)
        restore.setContent { PatternEditorScreen(viewModel = vm, patternId = null, onDone = { done = true }) }
        rule.onNode(hasSetTextAction()).performTextInput("Cross")
        rule.onNodeWithContentDescription("B row 1").performClick()
        // After this tap, later cell taps go into a second way, so the first way should hold only
        // B row 1.
        rule.onNodeWithContentDescription("Add another way to win").performClick()
        // Recreates the editor from its saved state mid-edit, so the second way and the entered
        // name must come back.
        restore.emulateSavedInstanceStateRestore()
        rule.onNodeWithContentDescription("I row 2").performClick()
        rule.onNodeWithText("Save Pattern").performScrollTo().performClick()
        // Two ways, {0} and {6}, show that the way count survived the restore and that the new tap
        // landed in the second way.
        assertEquals(listOf(setOf(0), setOf(6)), vm.uiState.value.customPatterns.single().ways)
    }

    @Test
    fun ninetyBallWaysAreTicketIndexes() {
        drawAndSave(BallType.B90, "Top row, 1st number", "Bottom row, 4th number")
        // 0 is top row, 1st number, and 13 is bottom row, 4th number, counted 5 per row on a 3×5
        // ticket.
        assertEquals(listOf(setOf(0, 13)), vm.uiState.value.customPatterns.single().ways)
    }
}
