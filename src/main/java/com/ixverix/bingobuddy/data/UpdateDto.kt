/*
 * Holds a decoded status reply; any field missing from the input takes the default shown, so a
 * bare reply reads as not ok.
 */
package com.ixverix.bingobuddy.data

import kotlinx.serialization.Serializable

@Serializable
internal data class UpdateDto(
    val ok: Boolean = false,
    val willRenew: Boolean = true,
    val periodEnd: Long? = null,
    val error: String? = null,
)
