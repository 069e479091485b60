package com.ixverix.bingobuddy.ui

/**
 * Sealed, so a `when` used as an expression must cover Idle, Reading, Done and Failed.
 */
sealed interface ScanStatus {
    data object Idle : ScanStatus
    data object Reading : ScanStatus
    data class Done(
        val cardIds: List<String>,     // cards added by this scan
        val duplicateIds: List<String> = emptyList(),  // cards in this scan that were already known
        val packGame: Int? = null,     // the pack's game, if one was read
        val usedBackup: Boolean = false,  // the backup reading was used
    ) : ScanStatus

    data class Failed(
        val message: String
    ) : ScanStatus
}
