/*
 * Serializable holder for access_token and expires_in; both default to null, so JSON missing
 * either key still decodes.
 */
package com.ixverix.bingobuddy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshDto(
    @SerialName("access_token") val accessToken: String? = null,
    @SerialName("expires_in") val expiresIn: Long? = null
)
