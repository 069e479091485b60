/*
 * Serializable record of an app key, a code and a code verifier; app_key and code_verifier use
 * snake_case JSON keys.
 */
package com.ixverix.bingobuddy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OAuthToken(
    @SerialName("app_key") val appKey: String,
    val code: String,
    @SerialName("code_verifier") val codeVerifier: String
)
