/*
 * Serializable subscription settings whose fields all have defaults, so keys missing from decoded
 * input take these values.
 */
package com.ixverix.bingobuddy.data

import kotlinx.serialization.Serializable

@Serializable
data class SubConfigDto(
    val configured: Boolean = false,
    val price: SubscriptionPrice? = null,
    val trialDays: Int = 7,
    val authUrl: String = "https://api.backend.example",
    val appKey: String = "",
)
