/*
 * Serializable holder for an optional url and an optional error, both null by default.
 */
package com.ixverix.bingobuddy.data

import kotlinx.serialization.Serializable

@Serializable
internal data class CheckoutDto(val url: String? = null, val error: String? = null)
