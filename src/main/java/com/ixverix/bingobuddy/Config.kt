/*
 * Holds the app's build-time settings as compile-time string constants and repeats each one in
 * allValues, keyed by the constant's own name, so values can be looked up by name as well as
 * referenced directly.
 */
package com.ixverix.bingobuddy

/**
 * Build-time environment configuration, held as `EXPO_PUBLIC_*` constants.
 */
object Config {
    /**
     * Each const val is inlined into callers at compile time, so adding a constant here also needs
     * a matching entry in allValues for name-based lookup to see it.
     */
    const val EXPO_PUBLIC_PROJECT_ID = ""
    const val EXPO_PUBLIC_RORK_API_BASE_URL = ""
    const val EXPO_PUBLIC_RORK_APP_KEY = ""
    const val EXPO_PUBLIC_RORK_AUTH_URL = "https://api.ixverix.com"
    const val EXPO_PUBLIC_RORK_FUNCTIONS_URL = "https://app-backend.example"
    const val EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY = ""
    const val EXPO_PUBLIC_TEAM_ID = ""
    const val EXPO_PUBLIC_TOOLKIT_URL = "https://toolkit.ixverix.com"

    /** All configuration values keyed by their variable name. */
    val allValues: Map<String, String> = mapOf(
        "EXPO_PUBLIC_PROJECT_ID" to EXPO_PUBLIC_PROJECT_ID,
        "EXPO_PUBLIC_RORK_API_BASE_URL" to EXPO_PUBLIC_RORK_API_BASE_URL,
        "EXPO_PUBLIC_RORK_APP_KEY" to EXPO_PUBLIC_RORK_APP_KEY,
        "EXPO_PUBLIC_RORK_AUTH_URL" to EXPO_PUBLIC_RORK_AUTH_URL,
        "EXPO_PUBLIC_RORK_FUNCTIONS_URL" to EXPO_PUBLIC_RORK_FUNCTIONS_URL,
        "EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY" to EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY,
        "EXPO_PUBLIC_TEAM_ID" to EXPO_PUBLIC_TEAM_ID,
        "EXPO_PUBLIC_TOOLKIT_URL" to EXPO_PUBLIC_TOOLKIT_URL,
    )
}
