/*
 * Renders BingoGrid in a Compose test rule with a 75-ball card whose column c counts up from
 * c*15+1 and whose free centre holds 0. It checks that the centre shows FREE and that clicking a
 * number's text reports that cell's index through onCellClick.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J9/J18: the card renderer shows a card's numbers and reports the tapped square. */
@RunWith(RobolectricTestRunner::class)
class BingoGridTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun showsTheNumbersAndReportsTheTappedSquare() {
        // Cell 7 is row 1, column 2, so it holds 2*15+1+1 = 32; each number is unique, so
        // onNodeWithText finds a single node.
        val cells = (0 until 25).map { if (it == BingoCard.FREE_INDEX) 0 else (it % 5) * 15 + it / 5 + 1 }
        val card = BingoCard("c", 1, BallType.B75, cells, 0L)
        var tapped: Int? = null
        rule.setContent {
            BingoGrid(card, Modifier.width(300.dp), marked = setOf(BingoCard.FREE_INDEX), onCellClick = { tapped = it })
        }
        rule.onNodeWithText("FREE").assertExists()
        rule.onNodeWithText("${cells[7]}").performClick()
        assertEquals(7, tapped)
    }
}
