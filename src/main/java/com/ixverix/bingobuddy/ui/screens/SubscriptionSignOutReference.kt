/*
 * Wraps a subscription manager as a no-argument function that calls its signOut method on each
 * invoke.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.data.SubscriptionManager

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to SubscriptionManager.signOut.
internal class SubscriptionSignOutReference(
    subscriptionManager: Any,
) : FunctionReferenceImpl(
        0,
        subscriptionManager,
        SubscriptionManager::class.java,
        "signOut",
        "signOut()V",
        0,
    ),
    Function0<Any?> {
    /**
     * The receiver is typed Any, so a wrong type surfaces only here, as ClassCastException.
     */
    override fun invoke() {
        (this.receiver as SubscriptionManager).signOut()
    }
}
