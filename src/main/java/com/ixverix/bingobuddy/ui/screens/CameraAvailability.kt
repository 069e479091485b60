package com.ixverix.bingobuddy.ui.screens

/** Camera state for the scan screen. */
sealed interface CameraAvailability {
    /**
     * These three states are exhaustive, so a when over them needs no else branch.
     */
    data object Checking : CameraAvailability
    data object NoDevice : CameraAvailability
    data object Ready : CameraAvailability
}
