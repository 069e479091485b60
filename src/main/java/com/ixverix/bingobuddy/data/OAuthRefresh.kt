/*
 * Serializable payload carrying an app key and a refresh token, both under snake_case JSON keys.
 */
package com.ixverix.bingobuddy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OAuthRefresh(
    @SerialName("app_key") val appKey: String,
    @SerialName("refresh_token") val refreshToken: String,
)
