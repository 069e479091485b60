/*
 * When this effect leaves the composition, unbinds all camera use cases from the provider held in
 * the shared state.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

internal class CameraPreviewDisposable(
    private val scope: DisposableEffectScope,
    private val providerState: MutableState<ProcessCameraProvider?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Does nothing while the provider is still null, and swallows any exception that unbindAll
        // throws.
        runCatching { providerState.value?.unbindAll() }
    }
}
