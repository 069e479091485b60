package com.ixverix.bingobuddy

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Polls [value] for up to [seconds], running the main looper between polls, and returns it once it isn't null. */
fun <T : Any> awaitValue(what: String, seconds: Long = 10, value: () -> T?): T {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
        Thread.sleep(20)
    }
}
