package com.ixverix.bingobuddy.model

/** A game the eliminator can filter by — a built-in [GamePattern], a player's
 *  [CustomPattern], or an advanced [MultiBingo] game — unified behind one stable
 *  [key] so a selection can be resolved or pinned as a favorite. The bingo
 *  [type] is carried with each choice; a multi-board game is always 75-ball. */
sealed interface GameChoice {
    val key: String
    val title: String
    val shortTitle: String
    val rule: String
    val type: BallType

    data class Builtin(val pattern: GamePattern) : GameChoice {
        /**
         * Built from the enum entry name, so renaming an entry leaves stored keys that no longer
         * resolve.
         */
        override val key: String get() = builtinKey(pattern)
        override val title get() = pattern.title
        override val shortTitle get() = pattern.shortTitle
        override val rule get() = pattern.rule
        override val type get() = pattern.type
    }

    data class Custom(val pattern: CustomPattern) : GameChoice {
        override val key: String get() = customKey(pattern.id)
        override val title get() = pattern.name
        override val shortTitle get() = pattern.name
        override val rule get() = pattern.rule
        override val type get() = pattern.type
    }

    /** An advanced multi-bingo game. Always 75-ball. */
    data class Multi(val spec: MultiBingo) : GameChoice {
        /**
         * The whole encoded spec lives in the key, so resolving needs no saved list, but a change
         * to encode() changes every key.
         */
        override val key: String get() = multiKey(spec)
        override val title get() = spec.title
        override val shortTitle get() = spec.shortTitle
        override val rule get() = spec.rule
        override val type get() = BallType.B75
    }

    companion object {
        fun builtinKey(pattern: GamePattern) = "p:" + pattern.name
        /**
         * For example, id "abc" gives "c:abc".
         */
        fun customKey(id: String) = "c:" + id
        fun multiKey(spec: MultiBingo) = "m:" + spec.encode()

        /** Resolve a stored [key] back to a game, or null if its source is gone
         *  (a deleted custom pattern). Placeholder built-ins never resolve. */
        fun resolve(key: String, customs: List<CustomPattern>): GameChoice? {
            if (key.startsWith("p:")) {
                val pattern = GamePattern.entries
                    .firstOrNull { it.name == key.removePrefix("p:") && !it.isPlaceholder }
                return pattern?.let { Builtin(it) }
            }
            if (key.startsWith("c:")) {
                val pattern = customs.firstOrNull { it.id == key.removePrefix("c:") }
                return pattern?.let { Custom(it) }
            }
            if (key.startsWith("m:")) {
                return MultiBingo.decode(key.removePrefix("m:"))?.let { Multi(it) }
            }
            // A key with no known prefix resolves to nothing.
            return null
        }

        /** The saved advanced games among [favorites]. Only a 75-ball game can
         *  use them; any other type gets an empty list. */
        fun favoriteMultis(type: BallType, favorites: List<String>): List<GameChoice> {
            if (type != BallType.B75) return emptyList()
            return favorites
                .filter { it.startsWith("m:") }
                .mapNotNull { resolve(it, emptyList()) }
        }

        val ALPHABETICAL = Comparator<GameChoice> { a, b ->
            String.CASE_INSENSITIVE_ORDER.compare(a.title, b.title)
        }

        /** Every game available for a [type]: the built-in patterns for that game
         *  plus the player's custom patterns saved against it, sorted by title. */
        fun all(type: BallType, customs: List<CustomPattern>): List<GameChoice> {
            val builtins = GamePattern.forType(type).map { Builtin(it) }
            val mine = customs.filter { it.type == type }.map { Custom(it) }
            // sortedWith is stable, so a built-in and a custom whose titles differ only in case
            // keep built-in first.
            return (builtins + mine).sortedWith(ALPHABETICAL)
        }
    }
}
