/*
 * Drives SubscriptionManager through sign-in, status refresh, checkout, the payment portal, cancel
 * and resume against the StandIns backend, which is started before each test. Each step waits
 * through awaitValue until the state is no longer busy and meets a condition. Sign-in follows the
 * app's browser flow: the URL the manager opens is fetched without following redirects, and its
 * Location header is passed back as the callback.
 */
package com.ixverix.bingobuddy.data

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.ixverix.bingobuddy.awaitValue
import com.ixverix.bingobuddy.stubs.StandInServer
import com.ixverix.bingobuddy.stubs.StandIns
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J3 and J4 against the stand-in backend and its sign-in server. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private lateinit var manager: SubscriptionManager

    @Before
    fun freshManager() {
        StandIns.start()
        // Clears the private static instance field by reflection, so get must build a new manager
        // instead of reusing one left over from an earlier test.
        SubscriptionManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        manager = SubscriptionManager.get(ApplicationProvider.getApplicationContext<Context>())
    }

    /**
     * takeIf yields null while the state is busy or fails ready, which keeps awaitValue polling;
     * the first idle, ready state is returned.
     */
    private fun idleState(what: String, ready: (SubscriptionState) -> Boolean) =
        awaitValue(what) { manager.state.value.takeIf { !it.isBusy && ready(it) } }

    private fun openedUrl(): String = awaitValue("a browser tab") { shadowOf(activity).nextStartedActivity }.dataString!!

    /** Sign-in as the app does it: the browser opens the sign-in page, which sends it back with the return link. */
    private fun signIn() {
        manager.signIn(activity)
        val page = URL(openedUrl()).openConnection() as HttpURLConnection
        // With redirects off, the Location header holding the return link can be read and handed
        // to handleCallback.
        page.instanceFollowRedirects = false
        manager.handleCallback(Uri.parse(page.getHeaderField("Location")))
        idleState("sign-in") { it.isSignedIn }
    }

    @Test
    fun signInWithGoogleThenSignOut() {
        signIn()
        assertEquals(StandInServer.EMAIL, manager.state.value.signedInEmail)
        manager.signOut()
        assertNull(manager.state.value.signedInEmail)
    }

    @Test
    fun subscribeManageCancelAndResume() {
        signIn()
        manager.refreshStatus()
        assertEquals("Not subscribed", idleState("status") { it.isConfigured }.statusLine)
        manager.startCheckout(activity)
        assertEquals("https://payments.example/page/checkout", openedUrl())
        idleState("checkout") { true }
        manager.managePayment(activity)
        assertEquals("No payment details found for this account yet.", idleState("portal") { it.errorMessage != null }.errorMessage)
        // setPaid changes shared StandIns state, so the finally block resets it even when an
        // assertion fails.
        StandIns.setPaid(true)
        try {
            manager.refreshStatus()
            assertTrue(idleState("paid status") { it.isActive }.statusLine.startsWith("Subscribed, renews "))
            manager.cancel()
            assertTrue(idleState("cancel") { !it.willRenew }.statusLine.startsWith("Subscribed until "))
            manager.resume()
            idleState("resume") { it.willRenew }
        } finally {
            StandIns.setPaid(false)
        }
    }
}
