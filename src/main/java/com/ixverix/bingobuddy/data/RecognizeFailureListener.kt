/*
 * Hands a text recognition failure to a suspended coroutine by resuming its continuation with the
 * exception.
 */
package com.ixverix.bingobuddy.data

import com.google.android.gms.tasks.OnFailureListener
import com.google.mlkit.vision.text.Text
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

/** Resumes the waiting continuation with the recognition failure. */
private class RecognizeFailureListener(private val cont: CancellableContinuation<Text>) : OnFailureListener {
    /**
     * The isActive check skips a continuation that was already resumed or cancelled.
     */
    override fun onFailure(e: Exception) { if (cont.isActive) cont.resumeWithException(e) }
}
