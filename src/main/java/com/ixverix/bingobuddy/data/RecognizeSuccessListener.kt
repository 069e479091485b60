/*
 * Hands recognized Text to the waiting coroutine, but only while its continuation is still active.
 */
package com.ixverix.bingobuddy.data

import com.google.mlkit.vision.text.Text
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

private class RecognizeSuccessListener(private val cont: CancellableContinuation<Text>) : (Text) -> Unit {
    override fun invoke(text: Text) { if (cont.isActive) cont.resume(text) }
}
