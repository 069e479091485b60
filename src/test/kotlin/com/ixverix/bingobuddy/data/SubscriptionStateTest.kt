/*
 * Checks SubscriptionState's derived values with no Android setup. isUnlocked is true when nothing
 * is configured or when the subscription is active. statusLine picks its text from the configured,
 * active, trial and renewal flags and the period end.
 */
package com.ixverix.bingobuddy.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J2/J4: what unlocks the app and the status line the settings show. */
class SubscriptionStateTest {
    @Test
    fun unlockedWhenUnconfiguredOrActive() {
        assertTrue(SubscriptionState(isConfigured = false).isUnlocked)
        assertFalse(SubscriptionState(isConfigured = true, isActive = false).isUnlocked)
        assertTrue(SubscriptionState(isConfigured = true, isActive = true).isUnlocked)
    }

    @Test
    fun statusLineBranches() {
        val active = SubscriptionState(isConfigured = true, isActive = true)
        assertEquals("Not set up yet", SubscriptionState().statusLine)
        assertEquals("Not subscribed", SubscriptionState(isConfigured = true).statusLine)
        assertEquals("Free trial", active.copy(isInTrial = true, willRenew = false).statusLine)
        assertEquals("Subscribed", active.copy(willRenew = false).statusLine)
        // Any non-null period end switches to a dated line; only the prefix is asserted, so the
        // formatted date after it is not checked.
        val end = 1_700_000_000_000L
        assertTrue(active.copy(willRenew = false, periodEndMs = end).statusLine.startsWith("Subscribed until "))
        assertTrue(active.copy(periodEndMs = end).statusLine.startsWith("Subscribed, renews "))
    }
}
