/*
 * Serializable subscription state; missing keys decode to defaults, which give an unconfigured,
 * inactive status that still reports willRenew as true.
 */
package com.ixverix.bingobuddy.data

import kotlinx.serialization.Serializable

@Serializable
data class SubStatusDto(
    val configured: Boolean = false,
    val active: Boolean = false,
    val inTrial: Boolean = false,
    val willRenew: Boolean = true,
    val periodEnd: Long? = null,
    val trialUsed: Boolean = false,
)
