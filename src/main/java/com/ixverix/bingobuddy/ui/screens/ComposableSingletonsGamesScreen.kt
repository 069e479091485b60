/*
 * Keeps a lazy list item lambda that draws FavoritesEmpty as an object field, so one instance is
 * reused.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ComposableSingletonsGamesScreen {

    internal val favoritesEmpty: @Composable LazyItemScope.() -> Unit = {
        FavoritesEmpty()
    }
}
