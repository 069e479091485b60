/*
 * Runs four screens against a view model built as the app builds it. ScansScreen must delete a
 * card only after its confirm. ScanScreen without a camera reads a photo, shows the read card and
 * starts fresh when reopened. PaywallScreen shows the price and a sign-in prompt when signed out.
 * GameSetupFlow saves a two-game plan. waitForText polls the semantics tree for text that appears
 * asynchronously.
 */
package com.ixverix.bingobuddy.ui.screens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ixverix.bingobuddy.awaitValue
import com.ixverix.bingobuddy.data.SubscriptionManager
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.stubs.StandIns
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.ScanCardTest
import com.ixverix.bingobuddy.ui.ScanStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J2, J16, J17 and the pack plan through the four screens, with the view model as the app makes it. */
@RunWith(RobolectricTestRunner::class)
class ScanAndPaywallScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val vm = GameViewModel(ApplicationProvider.getApplicationContext())

    /**
     * waitUntil polls until some node shows the text and throws once millis pass, 10 seconds by
     * default.
     */
    private fun waitForText(text: String, millis: Long = 10_000) =
        rule.waitUntil(millis) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    @Config(qualifiers = "h1000dp")
    fun scansListsTwoCardsAndDeletesOneAfterItsConfirm() {
        val packed = vm.createBlankCard(BallType.B75)
        val single = vm.createBlankCard(BallType.B75)
        // Only the first card is put in game 1, so it is the one the "Delete Game 1" button should
        // target.
        vm.setCardPackGame(packed.id, 1)
        rule.setContent { ScansScreen(vm, onAddScan = {}, onScanSet = {}, onOpenCard = {}) }
        rule.onNodeWithText(packed.title).assertExists()
        rule.onNodeWithText(single.title).assertExists()
        rule.onNodeWithContentDescription("Delete Game 1").performClick()
        // The first tap only asks for confirmation, so the card must still be listed.
        rule.onNodeWithText(packed.title).assertExists()
        rule.onNodeWithText("Delete Game").performClick()
        rule.onNodeWithText(packed.title).assertDoesNotExist()
        // Only the confirmed card is gone, and the other one is left.
        assertEquals(listOf(single.id), vm.uiState.value.cards.map { it.id })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun scanWithoutACameraOffersPhotosAndShowsTheCardRead() {
        StandIns.start()
        // Captures the card id handed to onOpenCard when a card tile is tapped.
        var opened: String? = null
        // Snapshot state that removes and re-adds the scanner, to check that reopening starts
        // fresh.
        var open by mutableStateOf(true)
        rule.setContent { if (open) ScanScreen(vm, onDismiss = {}, onComplete = {}, onOpenCard = { opened = it }) }
        waitForText("Choose a photo instead")
        rule.onNodeWithText("From photos").assertExists()
        val photo = ScanCardTest.cardPhoto()
        // The scan is started on the UI thread once composition is idle.
        rule.runOnIdle { vm.scanCard(photo, BallType.B75) }
        // The reader answers on another thread and the view model takes it on the main looper.
        val done = awaitValue("the scan", 60) { vm.uiState.value.scanStatus as? ScanStatus.Done }
        // cardIds.single() requires that exactly one card was read from the photo.
        val card = vm.uiState.value.cards.single { it.id == done.cardIds.single() }
        rule.onNodeWithText(card.title).assertExists()
        // The no-camera message stands above the card tile, clear of it.
        val tile = rule.onNodeWithText("FREE").fetchSemanticsNode().boundsInRoot
        assertTrue(rule.onNodeWithText(NO_CAMERA).fetchSemanticsNode().boundsInRoot.bottom <= tile.top)
        rule.onNodeWithText("FREE").performClick()
        assertEquals(card.id, opened)

        // Leaving the scanner and opening it again starts fresh.
        rule.runOnIdle { open = false }
        // This is a separate runOnIdle from the one above, so the scanner is disposed before it is
        // composed again.
        rule.runOnIdle { open = true }
        waitForText(NO_CAMERA)
        // A fresh scanner shows no card from the earlier scan.
        rule.onNodeWithText(card.title).assertDoesNotExist()
    }

    @Test
    fun paywallShowsThePriceAndSignInWhenSignedOut() {
        StandIns.start()
        // Sets SubscriptionManager's static instance field to null by reflection before get runs,
        // so a manager from an earlier test in the process is not reused.
        SubscriptionManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val subscriptions = SubscriptionManager.get(context)
        rule.setContent { PaywallScreen(subscriptions) }
        // The price and sign-in text are checked only after the manager reports that it is
        // configured, up to 10 seconds.
        rule.waitUntil(10_000) { subscriptions.state.value.isConfigured }
        rule.onNodeWithText("Then $4.99/month. Cancel anytime.").assertExists()
        rule.onNodeWithText("Continue with Google").assertExists()
        rule.onNodeWithText("Sign out").assertDoesNotExist()
    }

    @Test
    fun gameSetupSavesATwoPartPlan() {
        // The first two choices for 75-ball with no custom patterns, and the destructuring throws
        // if there are fewer than two.
        val (x, y) = GameChoice.all(BallType.B75, emptyList())
        var closed = false
        // The 2 here is the same game number later passed to gameName.
        rule.setContent { GameSetupFlow(vm, 2, onDismiss = { closed = true }) }
        rule.onNodeWithText(x.title).performClick()
        rule.onNodeWithText("+ 2nd game").performClick()
        rule.onNodeWithText(y.title).performClick()
        rule.onNodeWithText("Save").performClick()
        assertTrue(closed)
        // A two-part plan is named as "first, then second" from the choices' short titles.
        assertEquals("${x.shortTitle}, then ${y.shortTitle}", vm.uiState.value.gameName(2))
    }

    private companion object {
        /**
         * Used both to check the message's position and to wait for the reopened scanner.
         */
        const val NO_CAMERA = "No camera here. Scan a photo of your cards."
    }
}
