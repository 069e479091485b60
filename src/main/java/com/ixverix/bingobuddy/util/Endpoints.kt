package com.ixverix.bingobuddy.util

/**
 * Shared constants for the cloud functions and project wiring.
 */
object Endpoints {
    const val PROJECT_ID = "your-project-id"
    const val FUNCTIONS_URL = "https://functions.example"
    /**
     * These are built from FUNCTIONS_URL, so changing the base URL moves both.
     */
    const val PRIVACY_URL = "$FUNCTIONS_URL/privacy"
    const val LATEST_VERSION_URL = "$FUNCTIONS_URL/app/latest"
    /** URL scheme for callbacks into the app. */
    const val CALLBACK_SCHEME = "rork-$PROJECT_ID"
}
