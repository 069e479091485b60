/*
 * Builds a bottom sheet that edits the plan of one pack game as a list of game keys, one per part.
 * Local state holds the parts list, the index of the part being edited and the keep-calls flag,
 * and resets when the game number changes. Chips choose which part the lists below write to. A tap
 * on a favourites or all-games row replaces that part or appends a new one. Save hands the list to
 * the view model and closes the sheet; ListLabel and ChoiceRow draw the headings and rows of the
 * lists.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.PlannedGame
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.components.ChoiceThumbnail
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito
import com.ixverix.bingobuddy.ui.screens.ComposableSingletonsGameSetupFlow as Singletons

/**
 * Sets the plan of one pack game: up to [PlannedGame.MAX_PARTS] games played in turn on the same
 * cards, each picked from the favourites or from every game of the cards' ball type.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GameSetupFlow(vm: GameViewModel, game: Int, onDismiss: () -> Unit) {
    val state by vm.uiState.collectAsStateWithLifecycle()
    val existing = state.plan.find { it.game == game }
    // Seeded from the saved plan only when first composed for this game, so later plan changes do
    // not reseed an open sheet.
    var parts by remember(game) { mutableStateOf(existing?.parts ?: emptyList()) }
    // The part the lists pick for; parts.size adds one more.
    var part by remember(game) { mutableIntStateOf(0) }
    var keepCalls by remember(game) { mutableStateOf(existing?.keepCalls ?: false) }
    // The cards of this pack decide the ball type; with no matching card it falls back to the
    // screen's current game type.
    val type = state.cards.firstOrNull { it.packGame == game }?.type ?: state.gameType
    val all = remember(type, state.customPatterns) { GameChoice.all(type, state.customPatterns) }
    // Recomputed on each recomposition; favourites whose keys no longer resolve, or whose type
    // differs, are dropped.
    val favorites = state.favorites.mapNotNull { GameChoice.resolve(it, state.customPatterns) }.filter { it.type == type }
    // The lambda reads parts and part through their state holders, so it sees current values
    // although it is remembered only on game. Example: with parts [a, b], picking c while part is
    // 1 gives [a, c], and while part is 2 gives [a, b, c].
    val onPick: (GameChoice) -> Unit = remember(game) {
        { choice -> parts = parts.toMutableList().also { if (part < it.size) it[part] = choice.key else it.add(choice.key) } }
    }
    // Null while the add chip is active, because getOrNull finds no entry at parts.size, so no row
    // shows as selected.
    val selectedKey = parts.getOrNull(part)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = BingoColors.cream,
    ) {
        Column(Modifier.padding(horizontal = 20.dp).navigationBarsPadding().padding(bottom = 16.dp)) {
            Text(
                "Game $game",
                Modifier.semantics { heading() },
                color = BingoColors.red, fontSize = 26.sp, fontFamily = lilitaOne,
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                parts.forEachIndexed { i, key ->
                    val title = GameChoice.resolve(key, state.customPatterns)?.shortTitle ?: "?"
                    // A key that no longer resolves still gets a chip, titled "?", so it can be
                    // replaced.
                    SaveChip("${PlannedGame.ordinal(i)}: $title", part == i, true) { part = i }
                }
                // Hidden while the plan is empty, since the first pick appends at part 0, and
                // hidden once MAX_PARTS parts exist.
                if (parts.isNotEmpty() && parts.size < PlannedGame.MAX_PARTS) {
                    SaveChip("+ ${PlannedGame.ordinal(parts.size)} game", part == parts.size, true) { part = parts.size }
                }
            }
            // Only shown for two or more parts, but keepCalls is saved whatever its value.
            if (parts.size > 1) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Keep the called numbers between games", Modifier.weight(1f), color = BingoColors.ink,
                        fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = nunito)
                    Switch(keepCalls, { keepCalls = it }, colors = SwitchDefaults.colors(checkedTrackColor = BingoColors.red))
                }
            }
            // A non-filling weight lets the list shrink to its content yet stay within the sheet,
            // so the button row below stays visible.
            LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (favorites.isNotEmpty()) {
                    item(key = "favorites", content = Singletons.favoritesHeader)
                    val content = GameSetupFavoritesItem(favorites, selectedKey, onPick)
                    items(
                        count = favorites.size,
                        key = GameSetupFavoritesKey({ "fav-" + it.key }, favorites),
                        contentType = GameSetupFavoritesContentType(GameSetupFavoritesNullType, favorites),
                    ) { i -> content.invoke(this, i) }
                }
                item(key = "all", content = Singletons.allGamesHeader)
                val content = GameSetupAllGamesItem(all, selectedKey, onPick)
                items(
                    count = all.size,
                    key = GameSetupAllGamesKey({ it.key }, all),
                    contentType = GameSetupAllGamesContentType(GameSetupAllGamesNullType, all),
                ) { i -> content.invoke(this, i) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Resets the edited part to 0 as well, so the next pick starts a new first game.
                TextButton(onClick = { parts = emptyList(); part = 0 }, enabled = parts.isNotEmpty()) {
                    Text("Start over", color = BingoColors.inkMuted, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(8.dp))
                // Disabled with no parts, so an empty plan cannot be saved from here.
                FestiveButton(
                    text = "Save",
                    onClick = {
                        vm.setPlan(game, parts, keepCalls)
                        onDismiss()
                    },
                    enabled = parts.isNotEmpty(),
                    height = 52.dp,
                )
            }
        }
    }
}

/** A list heading; the first one sits flush with the top. */
@Composable
fun ListLabel(text: String, first: Boolean) {
    // The first heading gets no top padding; later ones get 10 dp to separate them from the rows
    // above.
    Text(
        text.uppercase(),
        Modifier.padding(start = 4.dp, top = if (first) 0.dp else 10.dp).semantics { heading() },
        color = BingoColors.inkMuted, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold,
        fontFamily = nunito, letterSpacing = 1.2.sp,
    )
}

/** One game to pick: its thumbnail, title and rule. */
@Composable
fun ChoiceRow(choice: GameChoice, isSelected: Boolean, onClick: () -> Unit) {
    // Role.RadioButton with selectable lets screen readers announce the row and whether it is
    // selected; selection also thickens the border from 1 dp to 2 dp.
    Surface(
        modifier = Modifier.fillMaxWidth().selectable(selected = isSelected, onClick = onClick, role = Role.RadioButton),
        shape = RoundedCornerShape(18.dp),
        color = if (isSelected) BingoColors.redTint else BingoColors.paper,
        border = BorderStroke(if (isSelected) 2.dp else 1.dp, if (isSelected) BingoColors.redBright else BingoColors.line),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ChoiceThumbnail(choice, size = 44.dp)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(choice.title, color = BingoColors.ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito)
                Text(choice.rule, color = BingoColors.inkMuted, fontSize = 13.sp, fontFamily = nunito)
            }
        }
    }
}
