/*
 * Renders one history row per lazy-list index: it looks up the record in the held list and passes
 * that record's id to onOpenRecord on click.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ixverix.bingobuddy.model.GameRecord

internal class HistoryScreenItemContent(
    private val items: List<GameRecord>,
    private val onOpenRecord: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws.
        val item = items[index]
        scope.apply {
            HistoryRow(record = item, onClick = { onOpenRecord(item.id) })
        }
    }
}
