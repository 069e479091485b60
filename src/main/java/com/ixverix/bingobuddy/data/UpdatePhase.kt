package com.ixverix.bingobuddy.data

/**
 * Where an in-app update currently stands.
 */
internal sealed interface UpdatePhase {
    /** Nothing in progress — just show that an update is available. */
    data object Available : UpdatePhase

    /** Checking whether a newer release exists. */
    data object Checking : UpdatePhase

    /** The update is downloading. [progress] may be null. */
    data class Downloading(val progress: Float?) : UpdatePhase

    /** The update is downloaded and waiting to be installed. */
    data object ReadyToInstall : UpdatePhase

    /** The user needs to grant a permission before the update can go on. */
    data object NeedsPermission : UpdatePhase

    /** There is no newer release than the one installed. */
    data object UpToDate : UpdatePhase

    /** Nothing is happening yet. */
    data object Idle : UpdatePhase

    /** Something went wrong; [message] describes the failure. */
    data class Failed(val message: String) : UpdatePhase
}
