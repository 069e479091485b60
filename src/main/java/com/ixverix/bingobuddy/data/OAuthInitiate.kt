/*
 * Serializable payload that starts an OAuth sign-in with a code challenge.
 */
package com.ixverix.bingobuddy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only appKey and codeChallenge lack defaults, and both serialize under snake_case keys.
 */
@Serializable
data class OAuthInitiate(
    @SerialName("app_key") val appKey: String,
    val provider: String = "google",
    @SerialName("code_challenge") val codeChallenge: String,
    val target: String = "rn",
    val env: String = "native",
)
