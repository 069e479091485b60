/*
 * Drives MainActivity through consent, Google sign-in, the paywall and play under Robolectric. The
 * single test runs these steps in order, and each step waits for text that the previous step
 * should bring up.
 */
package com.ixverix.bingobuddy

import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ixverix.bingobuddy.data.BingoRepository
import com.ixverix.bingobuddy.data.SubscriptionManager
import com.ixverix.bingobuddy.stubs.StandInServer
import com.ixverix.bingobuddy.stubs.StandIns
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J1 and J2: the app as MainActivity starts it, with the servers' stand-ins up. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Order 0 makes this rule wrap the compose rule, so StandIns are started and
     * SubscriptionManager's private static instance field is nulled by reflection before
     * MainActivity is created.
     */
    @get:Rule(order = 0) val freshProcess = object : ExternalResource() {
        override fun before() {
            StandIns.start()
            SubscriptionManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) =
        app.waitUntil(10_000) { app.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun consentThenPaywallUntilPaidThenPlay() {
        waitForText("Welcome to Bingo Buddy")
        app.onNodeWithText("I Agree & Continue").performClick()
        waitForText("Continue with Google")
        assertNotNull(BingoRepository(app.activity).load().termsAccepted)

        app.onNodeWithText("Continue with Google").performClick()
        // Tapping sign-in is expected to start an activity whose data is the sign-in page URL;
        // awaitValue polls until Robolectric records that activity.
        val signInPage = awaitValue("the sign-in page") { shadowOf(app.activity).nextStartedActivity }.dataString
        val page = URL(signInPage).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header of the page's redirect can be read
        // and passed to handleCallback.
        page.instanceFollowRedirects = false
        SubscriptionManager.get(app.activity).handleCallback(Uri.parse(page.getHeaderField("Location")))
        waitForText(StandInServer.EMAIL)

        StandIns.setPaid(true)
        try {
            SubscriptionManager.get(app.activity).refreshStatus()
            waitForText("Games")
            app.onNodeWithText("Play").assertExists()
        } finally {
            // Restores the unpaid state even if the assertions above fail, so later tests do not
            // start as paid.
            StandIns.setPaid(false)
        }
        // Recreating the activity checks that consent persisted: the welcome screen must not come
        // back.
        app.activityRule.scenario.recreate()
        app.waitForIdle()
        app.onNodeWithText("Welcome to Bingo Buddy").assertDoesNotExist()
    }
}
