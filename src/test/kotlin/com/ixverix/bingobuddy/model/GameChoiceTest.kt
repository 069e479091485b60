/*
 * Checks that GameChoice.resolve turns stored keys back into games. p: keys give built-in
 * patterns, c: keys look up a custom pattern by id in the given list, and m: keys give a
 * MultiBingo spec. Unknown prefixes, missing customs and the CUSTOM entry give null. It also
 * checks that every category offers at least one game across the ball types.
 */
package com.ixverix.bingobuddy.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** J11/J14: stored game keys resolve back to games; the catalogue fills every filter. */
class GameChoiceTest {
    @Test
    fun keysResolveToTheirGames() {
        val mine = CustomPattern("abc", "Mine", listOf(setOf(0)))
        assertEquals(GameChoice.Builtin(GamePattern.TWO_LINES), GameChoice.resolve("p:TWO_LINES", emptyList()))
        // The builtin key for CUSTOM resolves to null; a custom game is reached only through its
        // c: key while the pattern is in the list.
        assertNull(GameChoice.resolve("p:CUSTOM", emptyList()))
        assertEquals(GameChoice.Custom(mine), GameChoice.resolve("c:abc", listOf(mine)))
        assertNull(GameChoice.resolve("c:abc", emptyList()))
        // In m:3:HC the 3 is the bingo count and each letter is a kind, here HORIZONTAL and
        // CORNERS.
        assertEquals(GameChoice.Multi(MultiBingo(3, setOf(BingoKind.HORIZONTAL, BingoKind.CORNERS))), GameChoice.resolve("m:3:HC", emptyList()))
        assertNull(GameChoice.resolve("x:1", emptyList()))
    }

    @Test
    fun multiBingoSpecRoundTripsAndRejectsWhatCannotBePlayed() {
        val spec = MultiBingo(2, setOf(BingoKind.VERTICAL, BingoKind.STAMPS))
        assertEquals(spec, MultiBingo.decode(spec.encode()))
        assertNull(MultiBingo.decode("2:C"))   // one four-corners set can't make two bingos
        assertNull(MultiBingo.decode("6:HV"))  // above MAX_COUNT
        assertNull(MultiBingo.decode("HV"))
    }

    @Test
    fun everyCategoryHasGamesAndPlaceholdersAreNeverOffered() {
        val offered = BallType.entries.flatMap { GamePattern.forType(it) }
        assertTrue(PatternCategory.entries.all { cat -> offered.any { it.category == cat } })
        assertTrue(offered.none { it.isPlaceholder })
        assertEquals(GamePattern.STRAIGHT_LINE, GamePattern.forType(BallType.B75).first())
        assertTrue(GamePattern.forType(BallType.B90).all { it.category == PatternCategory.TAMBOLA })
    }
}
