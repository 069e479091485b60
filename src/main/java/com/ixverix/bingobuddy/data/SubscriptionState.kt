/*
 * Immutable snapshot of subscription and account status; derived getters compute unlock state and
 * a status line.
 */
package com.ixverix.bingobuddy.data

import java.text.DateFormat
import java.util.Date

data class SubscriptionState(
    val isConfigured: Boolean = false,
    val isActive: Boolean = false,
    val isInTrial: Boolean = false,
    val willRenew: Boolean = true,
    val periodEndMs: Long? = null,
    val priceText: String = "$4.99",
    val interval: String = "month",
    val trialDays: Int = 7,

    // account / UI
    val signedInEmail: String? = null,
    val isBusy: Boolean = false,
    val errorMessage: String? = null,
    val infoMessage: String? = null,
) {
    /**
     * Unconfigured billing leaves everything unlocked; once configured, only an active
     * subscription unlocks.
     */
    val isUnlocked: Boolean get() = !isConfigured || isActive
    val isSignedIn: Boolean get() = signedInEmail != null

    val statusLine: String
        get() {
            if (!isConfigured) return "Not set up yet"
            if (!isActive) return "Not subscribed"
            // Formats the period end as a medium date in the default locale; without one, the date
            // is omitted.
            val endText = periodEndMs?.let {
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(it))
            }
            // Trial wins over willRenew, so a trial that won't renew still reads as a free trial.
            return when {
                isInTrial -> if (endText != null) "Free trial, ends $endText" else "Free trial"
                !willRenew -> if (endText != null) "Subscribed until $endText" else "Subscribed"
                else -> if (endText != null) "Subscribed, renews $endText" else "Subscribed"
            }
        }
}
