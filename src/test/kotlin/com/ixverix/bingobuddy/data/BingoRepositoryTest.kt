/*
 * Writes a truncated JSON string straight into the app's SharedPreferences under the repository's
 * state key, then checks that a new BingoRepository's load returns a default PersistedState
 * instead of failing.
 */
package com.ixverix.bingobuddy.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J21: an unreadable saved state falls back to defaults (the round trip is GameViewModelTest.j21). */
@RunWith(RobolectricTestRunner::class)
class BingoRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun corruptValueFallsBackToDefaults() {
        // commit writes synchronously, so the broken value is in place before load reads it.
        context.getSharedPreferences("bingo_buddy", Context.MODE_PRIVATE).edit()
            .putString("state_v1", "{\"cards\": [oops").commit()
        assertEquals(PersistedState(), BingoRepository(context).load())
    }
}
