package com.ixverix.bingobuddy.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.model.GamePattern
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J21: the saved state comes back after a restart; an unreadable one falls back to defaults. */
@RunWith(RobolectricTestRunner::class)
class BingoRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun savedStateLoadsBack() {
        val card = BingoCard("c1", 1, BallType.B90, List(27) { it }, 1_000L, packGame = 2)
        val state = PersistedState(
            cards = listOf(card), inPlayIds = setOf("c1"), pattern = GamePattern.BLACKOUT,
            called = listOf(5, 17), autoSayBingo = false, termsAccepted = "1.0",
        )
        BingoRepository(context).save(state)
        assertEquals(state, BingoRepository(context).load())
    }

    @Test
    fun corruptValueFallsBackToDefaults() {
        context.getSharedPreferences("bingo_buddy", Context.MODE_PRIVATE).edit()
            .putString("state_v1", "{\"cards\": [oops").commit()
        assertEquals(PersistedState(), BingoRepository(context).load())
    }
}
