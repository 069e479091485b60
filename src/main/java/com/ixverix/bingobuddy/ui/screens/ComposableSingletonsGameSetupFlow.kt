package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Each header lambda captures nothing, so one instance per val serves every list.
 */
object ComposableSingletonsGameSetupFlow {

    internal val `lambda$319707911`: @Composable LazyItemScope.() -> Unit = {
        ListLabel("Favorites", true)
    }

    internal val `lambda$123588140`: @Composable LazyItemScope.() -> Unit = {
        ListLabel("All games", false)
    }
}
