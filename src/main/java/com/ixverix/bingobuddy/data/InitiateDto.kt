package com.ixverix.bingobuddy.data

import kotlinx.serialization.Serializable

/**
 * Reply to the sign-in start: the page to open, or the server's reason when there is none. Both
 * fields default to null.
 */
@Serializable
internal data class InitiateDto(val authUrl: String? = null, val error: String? = null)
