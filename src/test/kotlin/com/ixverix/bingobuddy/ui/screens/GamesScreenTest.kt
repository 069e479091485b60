/*
 * Drives GamesScreen under Robolectric against a real GameViewModel and checks the view model's
 * state after UI actions. The first test picks a built-in game, favourites it and starts it. It
 * then reads the chosen pattern, the favourites list and the onStarted callback. The second test
 * readies a continue game and then removes the screen from composition. Removal counts as leaving,
 * and the test checks that keepCallsOnStart was cleared.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.GamePattern
import com.ixverix.bingobuddy.ui.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J14: the games library starts the chosen game, keeps a favourite, and drops "Continue with…" when left. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class GamesScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own view
     * model.
     */
    private val vm = GameViewModel(ApplicationProvider.getApplicationContext())

    @Test
    fun j14_startsTheChosenGameAndKeepsAFavorite() {
        // Set by the onStarted callback, so the assertion below shows that starting reached the
        // caller.
        var started = false
        rule.setContent { GamesScreen(viewModel = vm, onStarted = { started = true }, onCreatePattern = {}, onEditPattern = {}) }
        rule.onNodeWithText("Any Row").performClick()
        // The content description names the selected game, so this favourites Any Row rather than
        // whatever was selected before.
        rule.onNodeWithContentDescription("Add Any Row to favorites").performClick()
        rule.onNodeWithText("Start Row").performClick()
        assertTrue(started)
        assertEquals(GamePattern.ANY_ROW, vm.uiState.value.pattern)
        // List equality checks both order and count, so a duplicate or extra favourite would fail
        // here.
        assertEquals(listOf(GameChoice.builtinKey(GamePattern.ANY_ROW)), vm.uiState.value.favorites)
    }

    @Test
    fun leavingTheScreenCancelsContinue() {
        // A called number plus prepareContinueGame is the setup under which the screen is expected
        // to offer "Continue with Line".
        vm.toggleCalled(3)
        vm.prepareContinueGame()
        // Snapshot state, so setting it false recomposes and drops GamesScreen from the tree, as
        // if the user had left the screen.
        var shown by mutableStateOf(true)
        rule.setContent { if (shown) GamesScreen(viewModel = vm, onStarted = {}, onCreatePattern = {}, onEditPattern = {}) }
        rule.onNodeWithText("Continue with Line").assertExists()
        shown = false
        // Lets the recomposition and the screen's disposal run before the state is read.
        rule.waitForIdle()
        assertFalse(vm.uiState.value.keepCallsOnStart)
    }
}
