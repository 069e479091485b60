/*
 * Holds fixed Compose content lambdas for the history screen: the labels, title and text of the
 * clear-history dialog, the overflow menu's icon and item, the empty-list item and the title
 * header. Each lambda is created once, when the object is first used, so every caller reuses the
 * same instance. None of them takes parameters, so what they show never depends on screen state.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.ui.components.SparkTicks
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne

// Shared composable lambdas used by the history screen.
@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsHistoryScreen {
    /**
     * The RowScope receiver lets this lambda fill any slot that takes RowScope content. Red,
     * extra-bold text sets it apart from the muted Keep label.
     */
    internal val clearConfirmLabel: @Composable() (RowScope.() -> Unit) =
        @Composable
        fun RowScope.() {
            Text("Clear", color = BingoColors.red, fontWeight = FontWeight.ExtraBold)
        }

    internal val keepHistoryLabel: @Composable() (RowScope.() -> Unit) =
        @Composable
        fun RowScope.() {
            Text("Keep", color = BingoColors.inkMuted)
        }

    internal val clearDialogText: @Composable() (() -> Unit) =
        @Composable {
            Text("Your scoreboard and every saved game will be wiped. Your cards stay put.")
        }

    internal val clearDialogTitle: @Composable() (() -> Unit) =
        @Composable {
            Text("Clear all history?", color = BingoColors.red, fontFamily = lilitaOne)
        }

    internal val moreOptionsIcon: @Composable() (() -> Unit) =
        @Composable {
            // The icon has no visible text, so the content description is the label that screen
            // readers announce.
            Icon(Icons.Rounded.MoreVert, contentDescription = "More options", tint = BingoColors.ink)
        }

    internal val clearHistoryMenuText: @Composable() (() -> Unit) =
        @Composable {
            Text("Clear history")
        }

    /**
     * The LazyItemScope receiver matches the content type of a lazy list item, so this can be
     * passed directly as that item's body.
     */
    internal val emptyHistoryItem: @Composable() (LazyItemScope.() -> Unit) =
        @Composable {
            EmptyHistory()
        }

    internal val titleHeader: @Composable() (LazyItemScope.() -> Unit) =
        @Composable {
            // The full-width row with centered arrangement keeps the ticks, spacers and title
            // centered as one group.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SparkTicks()
                Spacer(Modifier.width(12.dp))
                Text(
                    "Game History",
                    fontFamily = lilitaOne,
                    fontSize = 32.sp,
                    color = BingoColors.red,
                    modifier = Modifier.semantics { heading() },
                )
                Spacer(Modifier.width(12.dp))
                // Same component as the first tick, but with mirrored set to true.
                SparkTicks(mirrored = true)
            }
        }
}
