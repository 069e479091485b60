package com.ixverix.bingobuddy.data

import com.google.android.gms.tasks.OnSuccessListener

/** Wraps a lambda as an [OnSuccessListener]. */
private class OnSuccessFunctionListener(
    private val function: (Any?) -> Unit,
) : OnSuccessListener<Any?> {
    /**
     * Forwards the result unchanged, including null, to the wrapped function.
     */
    override fun onSuccess(result: Any?) { function(result) }
}
