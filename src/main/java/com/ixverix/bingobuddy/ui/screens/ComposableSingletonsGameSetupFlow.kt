/*
 * Stores two header lambdas for lazy list items as fields of one object, so each lambda instance
 * is created once and then reused.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ComposableSingletonsGameSetupFlow {

    internal val favoritesHeader: @Composable LazyItemScope.() -> Unit = {
        ListLabel("Favorites", true)
    }

    internal val allGamesHeader: @Composable LazyItemScope.() -> Unit = {
        ListLabel("All games", false)
    }
}
