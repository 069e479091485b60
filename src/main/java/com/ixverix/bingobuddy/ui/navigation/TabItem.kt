/*
 * Describes one navigation tab by its route, label, and selected and unselected icons.
 */
package com.ixverix.bingobuddy.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class TabItem(
    val route: String,
    val label: String,
    val selected: ImageVector,
    val unselected: ImageVector,
)
