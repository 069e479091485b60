package com.ixverix.bingobuddy.ui

import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.model.CardProgress
import com.ixverix.bingobuddy.model.CustomPattern
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.GamePattern
import com.ixverix.bingobuddy.model.GameRecord
import com.ixverix.bingobuddy.model.MultiBingo
import com.ixverix.bingobuddy.model.OldPack
import com.ixverix.bingobuddy.model.PlannedGame

/**
 * Everything the game screens render, in one immutable snapshot.
 */
data class GameUiState(
    val isLoaded: Boolean = false,
    val cards: List<BingoCard> = emptyList(),
    /** The ids of the cards in play. */
    val inPlayIds: Set<String> = emptySet(),
    val pattern: GamePattern = GamePattern.STRAIGHT_LINE,
    val called: List<Int> = emptyList(),
    /** Progress of each card in play; [activeCards] are taken from here. */
    val progress: List<CardProgress> = emptyList(),
    /** A win that happened but hasn’t been confirmed yet. Null otherwise. */
    val pendingWin: PendingWin? = null,
    val message: String? = null,
    val scanStatus: ScanStatus = ScanStatus.Idle,
    val winsClaimed: Int = 0,
    val history: List<GameRecord> = emptyList(),
    /** When this round started, or null. */
    val roundStartedAt: Long? = null,
    /** Whether starting a game keeps the called numbers. */
    val keepCallsOnStart: Boolean = false,
    /** Which pack game is active, or null. */
    val activePackGame: Int? = null,
    /** Which pack game the scanner checks, or null. */
    val scanPackGame: Int? = null,
    val customPatterns: List<CustomPattern> = emptyList(),
    /** The keys of the favourite games, in order. */
    val favorites: List<String> = emptyList(),
    /** The id of the chosen custom pattern, or the encoded multi-bingo config;
     *  see [activeCustom] and [activeMulti]. */
    val customId: String? = null,
    /** The key of a game just saved, or null. */
    val justSavedKey: String? = null,
    /** The planned games, each with its game number and its parts in play order. */
    val plan: List<PlannedGame> = emptyList(),
    /** Which part of [activePlan] is being played; 0 for the first. */
    val planPart: Int = 0,
    /** Whether to say bingo automatically. On by default. */
    val autoSayBingo: Boolean = true,
    /** Whether to vibrate automatically. On by default. */
    val autoVibrate: Boolean = true,
    /** Odd numbers marked. */
    val oddMarked: List<Int> = emptyList(),
    /** Even numbers marked. */
    val evenMarked: List<Int> = emptyList(),
    val wildMarked: List<Int> = emptyList(),
    /** The wild number, or null. */
    val wildNumber: Int? = null,
    /** The terms the user accepted, or null if never accepted. */
    val termsAccepted: String? = null,
    /** Ids of cards to re-check. */
    val recheckIds: Set<String> = emptySet(),
    val oldPacks: List<OldPack> = emptyList()
) {
    /**
     * The name of a planned game: the short titles of its parts joined with
     * “, then ”. Parts resolve via [GameChoice.resolve]. Null when the game isn’t
     * in [planList] or none of its parts resolve.
     */
    fun gameName(game: Int, planList: List<PlannedGame> = plan): String? {
        // If two plan items share a game number, only the first is used.
        val item = planList.find { it.game == game } ?: return null
        // Parts that don't resolve are dropped. Of three parts with one unresolvable, the name
        // shows the other two.
        val parts = item.parts.mapNotNull { GameChoice.resolve(it, customPatterns)?.shortTitle }
        if (parts.isEmpty()) return null
        // For example, parts titled "Line" and "Full House" give "Line, then Full House".
        return parts.joinToString(", then ")
    }

    /**
     * The number a freshly added pack game takes: one past the highest pack game
     * any card already carries, or 1 when no card carries one.
     */
    val newPackGame: Int
        get() = (packGames.maxOfOrNull { it.first } ?: 0) + 1

    /**
     * The plan item for the active pack game. Null when no pack game is active or
     * it isn’t planned.
     */
    val activePlan: PlannedGame?
        get() = plan.find { it.game == activePackGame }

    /**
     * The lowest planned game that some card belongs to, or null.
     */
    val firstPlannedGame: Int?
        get() = cards.mapNotNull { it.packGame }.toSet()
            .let { played -> plan.map { it.game }.filter { it in played }.minOrNull() }

    /**
     * What plays next: the next part of the active planned game when there is one,
     * otherwise the next pack game after the active one. Null when nothing follows.
     */
    val upNext: UpNext?
        get() {
            val active = activePlan
            if (active != null) {
                // getOrNull yields null past the last part, so the final part of a plan falls
                // through to the next pack game below.
                val next = planPart + 1
                val part = active.parts.getOrNull(next)
                    ?.let { GameChoice.resolve(it, customPatterns) }
                // A next part that fails to resolve also falls through to the next pack game
                // instead of being skipped over.
                if (part != null)
                    // The part index is passed along so the caller can set planPart to it when
                    // that part starts.
                    return UpNext(active.game, true, part.shortTitle, active.keepCalls, next)
            }
            // Otherwise, the next pack game after the active one.
            val current = activePackGame ?: return null
            // packGames is sorted by game number, so this picks the lowest game above the current
            // one. With games 1, 3 and 5 and current 3, it gives 5; with current 5, it gives null.
            val game = packGames.map { it.first }.find { it > current } ?: return null
            // The title stays null when the next game isn't in the plan or its choice doesn't
            // resolve. The game number is still returned.
            val title = plan.find { it.game == game }?.first
                ?.let { GameChoice.resolve(it, customPatterns)?.shortTitle }
            return UpNext(game, false, title)
        }

    /** The custom pattern being played, when [pattern] is the custom pattern. */
    val activeCustom: CustomPattern?
        get() = if (pattern == GamePattern.CUSTOM) customPatterns.find { it.id == customId } else null

    /** The multi-bingo config on the counter, when multi-bingo is active. */
    val activeMulti: MultiBingo?
        get() = if (pattern == GamePattern.MULTI_BINGO) MultiBingo.decode(customId) else null

    /** The title of the current game: the custom pattern's name, the multi-bingo
     *  title, or the pattern’s short title. */
    val gameTitle: String?
        get() = activeCustom?.name
            ?: activeMulti?.title
            ?: pattern.shortTitle

    /** The ball type of the current game: the custom pattern’s own, else the
     *  pattern’s. Decides [cardsOfType]. */
    val gameType: BallType
        get() = activeCustom?.type ?: pattern.type

    /** The key of the current game: the custom key, the multi-bingo key, or the
     *  built-in pattern’s key. */
    val currentKey: String
        get() = activeCustom?.let { GameChoice.customKey(it.id) }
            ?: activeMulti?.let { GameChoice.multiKey(it) }
            ?: GameChoice.builtinKey(pattern)

    /**
     * Null until the first number is called.
     */
    val lastCalled: Int? get() = called.lastOrNull()
    /**
     * This set is rebuilt on every read, so read it once outside loops.
     */
    val calledSet: Set<Int> get() = called.toSet()

    /** The cards being tracked in [progress]. */
    val activeCards: List<BingoCard> get() = progress.map { it.card }

    /** The card with the fewest remaining numbers — the “almost there” card. */
    val closest: CardProgress? get() = progress.minByOrNull { it.remaining }

    /** The cards of the current game's ball type. */
    val cardsOfType: List<BingoCard> get() = cards.filter { it.type == gameType }

    /** Each pack game with the number of cards in it, sorted by game number.
     *  Cards without a pack game aren’t counted. */
    val packGames: List<Pair<Int, Int>>
        get() = cards.mapNotNull { it.packGame }
            .groupingBy { it }.eachCount()
            .toSortedMap()
            .map { it.key to it.value }

    /** Whether any card belongs to a pack game. */
    val hasPack: Boolean get() = cards.any { it.packGame != null }

    /** The lowest pack game after the active one, or the first pack game when none
     *  is active. Null when there is no such game. */
    val nextPackGame: Int? get() {
        val games = packGames.map { it.first }
        val active = activePackGame
        // Because games is ascending, firstOrNull is the lowest pack game. An active game that no
        // card carries still finds the next higher one.
        return if (active != null) games.find { it > active } else games.firstOrNull()
    }
}
