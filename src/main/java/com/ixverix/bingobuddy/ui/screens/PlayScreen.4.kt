package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import com.ixverix.bingobuddy.ui.theme.BingoColors

/**
 * Holds no state but whether the menu is open; the toggle rows only report the negated value, so a
 * switch moves only when the caller passes the new value back in.
 */
@Composable
private fun PlayMenu(
    canUndo: Boolean,
    onNewGame: () -> Unit,
    onUndo: () -> Unit,
    canUndoWild: Boolean,
    onUndoWild: () -> Unit,
    onScan: () -> Unit,
    onTypeCard: () -> Unit,
    autoSayBingo: Boolean,
    autoVibrate: Boolean,
    onAutoSayChange: (Boolean) -> Unit,
    onAutoVibrateChange: (Boolean) -> Unit,
    onOpenSettings: () -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the icon button, so the menu opens next to it.
    Box {
        IconButton(onClick = { open = true }) {
            Icon(Icons.Filled.MoreVert, contentDescription = "Game menu")
        }
        // Each action row sets open to false before running its callback, so the menu is closed
        // even if the callback navigates away.
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false },
            shape = RoundedCornerShape(16.dp),
            containerColor = BingoColors.paper,
        ) {
            // 1. Game actions
            DropdownMenuItem(
                text = { Text("Undo Wild") },
                onClick = { open = false; onUndoWild() },
                enabled = canUndoWild,
            )
            DropdownMenuItem(
                text = { Text("Undo") },
                onClick = { open = false; onUndo() },
                enabled = canUndo,
            )
            DropdownMenuItem(
                text = { Text("New Game") },
                onClick = { open = false; onNewGame() },
            )
            // 2. Card entry
            DropdownMenuItem(
                text = { Text("Scan BB Card") },
                onClick = { open = false; onScan() },
            )
            DropdownMenuItem(
                text = { Text("Type BB Card") },
                onClick = { open = false; onTypeCard() },
            )
            HorizontalDivider(color = BingoColors.line)
            // 3. Toggles — compact mini-switches, no checkbox boxes
            DropdownMenuItem(
                text = { Text("Auto-say BINGO") },
                onClick = { onAutoSayChange(!autoSayBingo) },
                trailingIcon = {
                    Switch(
                        checked = autoSayBingo,
                        onCheckedChange = null,           // taps route via the row click
                        modifier = Modifier.scale(0.75f),
                        colors = menuSwitchColors(),
                    )
                },
            )
            // Toggle rows leave the menu open, so both switches can be flipped in one visit. Its
            // Switch has no handler of its own either, so the whole row is a single tap target.
            DropdownMenuItem(
                text = { Text("Auto-vibrate") },
                onClick = { onAutoVibrateChange(!autoVibrate) },
                trailingIcon = {
                    Switch(
                        checked = autoVibrate,
                        onCheckedChange = null,
                        modifier = Modifier.scale(0.75f),
                        colors = menuSwitchColors(),
                    )
                },
            )
            HorizontalDivider(color = BingoColors.line)
            // 4. Settings, last
            DropdownMenuItem(
                text = { Text("Settings") },
                onClick = { open = false; onOpenSettings() },
            )
        }
    }
}
