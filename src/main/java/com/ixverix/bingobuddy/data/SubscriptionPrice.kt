/*
 * Serializable price; each field's default fills in when decoded input omits it.
 */
package com.ixverix.bingobuddy.data

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionPrice(
    val amount: Int = 499,
    val currency: String = "usd",
    val interval: String = "month",
)
