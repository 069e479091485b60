/*
 * Shows the game picker: the player switches between ball types, narrows the list with category
 * chips, picks a built-in, drawn or favorite pattern, and starts it. The view model's state feeds
 * remembered lists (catalog, drawn patterns, favorite multi-bingo sets), which are merged into one
 * key lookup. The lookup resolves both the working selection and the favorites list. The filter
 * type, category filter and working selection are local saveable state. They only reach the view
 * model when Start, Continue or the builder dialog calls startChoice. Effects keep this local
 * state in line with the store: when a restored game finishes loading, and when a pattern has just
 * been saved.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.GameChoice
import com.ixverix.bingobuddy.model.GamePattern
import com.ixverix.bingobuddy.model.MultiBingo
import com.ixverix.bingobuddy.model.PatternCategory
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.components.BingoBuilderDialog
import com.ixverix.bingobuddy.ui.components.BingoBuilderRow
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.components.FestiveTopArea
import com.ixverix.bingobuddy.ui.components.DrawPatternRow
import com.ixverix.bingobuddy.ui.components.SparkTicks
import com.ixverix.bingobuddy.ui.components.ChoiceThumbnail
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne as LilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito as Nunito

/**
 * Filter keys for the fixed chips and sections. A null filter means no filter; category sections
 * use their enum name as the key.
 */
private const val FILTER_ALL = "all"
private const val FILTER_MINE = "mine"
private const val FILTER_FAVORITES = "favorites"

/**
 * The Game Choice screen. Lists the built-in pattern catalog plus the player's drawn
 * patterns (under "My Patterns"); selecting a row picks it, and Start (or Continue,
 * when kept calls still fit) launches it.
 */
@Composable
fun GamesScreen(
    viewModel: GameViewModel,
    onStarted: () -> Unit,
    onCreatePattern: (BallType) -> Unit,
    /** Open the pattern drawer pre-loaded for editing [id]. */
    onEditPattern: (id: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Lifecycle-aware collection, so state updates stop being collected while the screen is not at
    // least started.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Ball-type filter and working selection start from the saved game type / current choice,
    // but stay independent so browsing doesn't disturb the game in progress.
    var filterType by rememberSaveable { mutableStateOf(state.gameType) }
    // The key of the row highlighted on this screen. It can differ from state.currentKey, which is
    // the game actually running and is marked with the NOW badge.
    var currentKey by rememberSaveable { mutableStateOf(state.currentKey) }
    // Category filter (null = all) for the built-in pattern list.
    var filter by rememberSaveable { mutableStateOf<String?>(null) }
    // Whether the Area Bingo builder dialog is open.
    var showBuilder by rememberSaveable { mutableStateOf(false) }

    // Hoisted so that the effect on filterType and filter can scroll it back to the top.
    val listState = rememberLazyListState()

    // Catalog lists recompute only when the ball filter or their inputs change.
    val builtin: List<GameChoice> = remember(filterType) {
        // Depends only on filterType, so it is rebuilt only when the ball type changes.
        GamePattern.forType(filterType).map { GameChoice.Builtin(it) }.sortedWith(GameChoice.ALPHABETICAL)
    }
    // Drawn patterns for the active ball type only, kept in the order the store lists them.
    val mine = remember(filterType, state.customPatterns) {
        state.customPatterns.filter { it.type == filterType }.map { GameChoice.Custom(it) }
    }
    // Favorited multi-bingo sets for this ball type become choices, so they can be resolved by key
    // like any other pattern.
    val favoriteMulti = remember(filterType, state.favorites) {
        GameChoice.favoriteMultis(filterType, state.favorites)
    }
    // Every choice by key; favorites resolve against it in the order they were saved.
    val byKey = remember(builtin, mine, favoriteMulti) {
        (builtin + mine + favoriteMulti).associateBy { it.key }
    }
    // Favorite keys that no longer resolve (a deleted pattern, or one for the other ball type) are
    // dropped. For example, favorites [a, x, b] with no choice for x give [a, b].
    val favoriteChoices = remember(byKey, state.favorites) {
        state.favorites.mapNotNull { byKey[it] }
    }
    // A set for constant-time membership checks in every row and in the builder dialog.
    val favoriteSet = remember(state.favorites) { state.favorites.toSet() }
    // Falls back to the first alphabetical catalog pattern when the saved key doesn't resolve for
    // the current ball type.
    val selectedChoice = byKey[currentKey] ?: builtin.first()

    // Only render a category chip when the active ball type has patterns in it, so the player
    // never sees an empty section for the other game type.
    val categories = remember(filterType) {
        // Keeps the enum order of PatternCategory.entries. It reads builtin, which is keyed on the
        // same filterType, so both lists stay in step.
        PatternCategory.entries.filter { cat -> builtin.any { (it as GameChoice.Builtin).pattern.category == cat } }
    }

    // List sections, filtered by the active category: each is a header plus a keyed items() block.
    val sections = remember(filterType, filter, favoriteChoices, mine, builtin) {
        // With no filter this yields Favorites (only when non-empty), My Patterns and All Games
        // A–Z. With FILTER_FAVORITES or FILTER_MINE it yields just that section. With any other
        // value it yields the matching category section.
        buildList {
            // Favorites lead the list; hidden while a category filter is active.
            if ((filter == null && favoriteChoices.isNotEmpty()) || filter == FILTER_FAVORITES) {
                // With the Favorites chip chosen, the section is added even when empty, so the
                // empty-state row can be shown under its header.
                add(GameSection(FILTER_FAVORITES, "Favorites", "Your go-to games", favoriteChoices))
            }
            // My Patterns is always present with no filter, even when empty, because its section
            // also hosts the draw-new row.
            if (filter == null || filter == FILTER_MINE) {
                add(GameSection(FILTER_MINE, "My Patterns", "Drawn by you", mine))
            }
            // With a filter active, the A–Z list is replaced by at most one category section,
            // whose name equals the filter.
            if (filter == null) {
                add(GameSection(FILTER_ALL, "All Games A\u2013Z", "Every game in alphabetical order", builtin))
            } else {
                categories
                    .filter { it.name == filter }
                    .forEach { cat ->
                        val inCat = builtin.filter { (it as GameChoice.Builtin).pattern.category == cat }
                        // A category section takes the enum's own label and blurb, and its key is
                        // the enum name, matching the chip key.
                        add(GameSection(cat.name, cat.label, cat.blurb, inCat))
                    }
            }
        }
    }

    // Rebuilt on every composition. Each chip's count is the size of the list it would show,
    // except All. All counts builtin plus drawn patterns only, so 40 built-in and 3 drawn patterns
    // give 43.
    val chips = buildList {
        // The null key selects "no filter", which is also the initial filter value.
        add(ChipSpec(null, "All", builtin.size + mine.size))
        // Always offer the Favorites filter, even when empty.
        add(ChipSpec(FILTER_FAVORITES, "Favorites", favoriteChoices.size, Icons.Rounded.Star))
        // A chip per fixed filter, then one per category that has patterns for this ball type.
        add(ChipSpec(FILTER_MINE, "My Patterns", mine.size))
        // The count for a category is the number of built-in patterns tagged with it. It matches
        // the size of that category's section.
        categories.forEach {
            add(ChipSpec(it.name, it.label, builtin.count { b -> (b as GameChoice.Builtin).pattern.category == it }))
        }
    }

    // Reset the scroll position when the ball filter or category changes.
    LaunchedEffect(filterType, filter) { listState.scrollToItem(0) }

    // When the screen leaves composition, a pending "Continue with…" offer is cancelled, so it is
    // not offered again when the screen is shown later.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.cancelContinueGame()
        }
    }

    // Calls carry over only when kept calls are allowed, something was called and the
    // chosen pattern is for the current ball type.
    val canContinue = state.keepCallsOnStart && state.called.isNotEmpty() && selectedChoice.type == state.gameType

    // Sync the selection + ball filter once the store reflects a restored game.
    var synced by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(state.isLoaded) {
        // The effect also runs on first composition. The guard stops the local state from being
        // overwritten by defaults before the store has loaded, and, once synced, a recreated
        // screen from losing the player's browsing.
        if (state.isLoaded && !synced) {
            filterType = state.gameType
            currentKey = state.currentKey
            synced = true
        }
    }

    // A just-saved pattern switches to its ball type and its My Patterns section, selects it,
    // then consumes the signal.
    LaunchedEffect(state.justSavedKey) {
        // A null key means nothing new was saved, so the effect does nothing.
        val justSaved = state.justSavedKey ?: return@LaunchedEffect
        // Drawn patterns are matched by rebuilding the choice key from each pattern id and
        // comparing it to the signalled key.
        val p = state.customPatterns.firstOrNull { GameChoice.customKey(it.id) == justSaved }
        // If no drawn pattern matches, the view falls back to 75-ball.
        filterType = p?.type ?: BallType.B75
        filter = FILTER_MINE
        currentKey = justSaved
        // Consumed after the local state is updated, so the next change to justSavedKey is treated
        // as a new save.
        viewModel.consumeJustSaved()
    }

    // The list takes the remaining height via weight. The header, toggle and chips sit above it,
    // and the status line and button sit below.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(BingoColors.cream),
    ) {
        FestiveTopArea()
        Spacer(Modifier.height(14.dp))

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SparkTicks()
            Spacer(Modifier.width(12.dp))
            Text(
                "Choose Your Game",
                color = BingoColors.red,
                fontFamily = LilitaOne,
                fontSize = 32.sp,
                modifier = Modifier.semantics { heading() },
            )
            Spacer(Modifier.width(12.dp))
            SparkTicks(mirrored = true)
        }
        // Counts only built-in and drawn patterns for the active ball type; favorites and multi
        // sets are not added again.
        Text(
            "${builtin.size + mine.size} ${filterType.label} games to pick from",
            color = BingoColors.inkMuted,
            fontFamily = Nunito,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        )
        Spacer(Modifier.height(16.dp))

        // Switching ball type also clears the category filter, because categories differ between
        // ball types.
        BallToggle(
            selected = filterType,
            onSelect = { type ->
                filterType = type
                filter = null
                // Keep the working selection when it's already of the chosen type, otherwise
                // pick that type's first catalog pattern.
                if (selectedChoice.type != type) {
                    // Takes the catalog's first pattern in its own order, not the alphabetical
                    // order used in the list. The new key then resolves through byKey on the next
                    // composition.
                    currentKey = GameChoice.builtinKey(GamePattern.forType(type).first())
                }
            },
            modifier = Modifier.padding(horizontal = 16.dp),
        )

        Spacer(Modifier.height(12.dp))

        // Choosing a chip only changes the local filter. The sections and the scroll reset follow
        // from it.
        CategoryChips(
            chips = chips,
            selected = filter,
            onSelect = { filter = it },
        )

        Spacer(Modifier.height(4.dp))

        // The list is a selectable group, so screen readers treat the rows, each a radio button,
        // as one choice.
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).selectableGroup(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each section contributes a header item, any special rows, then its choices. All keys
            // are unique within the list.
            sections.forEach { section ->
                item(key = "header-${section.key}") {
                    SectionHeader(
                        label = section.label, blurb = section.blurb, count = section.items.size,
                        icon = if (section.key == FILTER_FAVORITES) Icons.Rounded.Star else null,
                    )
                }
                // The draw-new row opens the drawer for the ball type being browsed, not the type
                // of the running game.
                if (section.key == FILTER_MINE) {
                    item(key = "draw-new") { DrawPatternRow(onClick = { onCreatePattern(filterType) }) }
                    // Area Bingo builder row, shown in the My Patterns filter for 75-ball games.
                    if (filter == FILTER_MINE && filterType == BallType.B75) {
                        // Shows the active multi set's rule while one is active. Otherwise it
                        // shows a hint.
                        item(key = "bingo-builder") {
                            BingoBuilderRow(
                                subtitle = state.activeMulti?.let { "Now: ${it.rule}" }
                                    ?: "Single to 5 bingos — pick rows, columns, stamps, corners or all",
                                isCurrent = state.activeMulti != null,
                                onClick = { showBuilder = true },
                            )
                        }
                    }
                }
                // Empty state when the Favorites section has no games.
                if (section.key == FILTER_FAVORITES && section.items.isEmpty()) {
                    // Only reachable with the Favorites chip chosen, because with no filter an
                    // empty Favorites section is never added.
                    item(key = "favorites-empty") { FavoritesEmpty() }
                }
                // Keys are prefixed with the section key, so a choice can appear in several
                // sections at once.
                items(
                    section.items,
                    key = { choice -> "${section.key}-${choice.key}" },
                ) { choice ->
                    PatternRow(
                        choice = choice,
                        isSelected = choice == selectedChoice,
                        isCurrent = choice.key == state.currentKey,
                        isFavorite = choice.key in favoriteSet,
                        onClick = { currentKey = choice.key },
                        onToggleFavorite = { viewModel.toggleFavorite(choice.key) },
                        // Only user-drawn patterns are editable; tapping Edit selects the row
                        // and opens the drawer to tweak it.
                        onEdit = (choice as? GameChoice.Custom)?.let { custom ->
                            { currentKey = choice.key; onEditPattern(custom.pattern.id) }
                        },
                    )
                }
            }
        }

        // Status line and start button sit below the list, so they never scroll away.
        val inPlay = state.cards.count { it.type == filterType && it.id in state.inPlayIds }
        // Counts in-play cards of the browsed ball type. For example, with cards A(75), B(75) and
        // C(90), and in-play ids {A, C}, the 75-ball view shows "1 card in play".
        val status = when {
            inPlay == 0 -> "No ${filterType.label} cards in play yet — you can scan one next."
            inPlay == 1 -> "1 card in play"
            else -> "$inPlay cards in play"
        }
        // For example, "2 cards in play · 14 called numbers stay marked" when canContinue holds
        // and 14 numbers have been called.
        val statusLine = if (canContinue) "$status \u00b7 ${state.called.size} called numbers stay marked" else status
        Text(
            statusLine,
            color = BingoColors.inkMuted,
            fontFamily = Nunito,
            fontWeight = FontWeight.SemiBold,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        )
        // The label and the keepCalls flag both come from canContinue, so the button's promise
        // matches what startChoice is told.
        FestiveButton(
            text = (if (canContinue) "Continue with " else "Start ") + selectedChoice.shortTitle,
            onClick = {
                viewModel.startChoice(selectedChoice, keepCalls = canContinue)
                onStarted()
            },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        )
    }

    // Area Bingo builder dialog; building a set starts it.
    if (showBuilder) {
        // Opened only from the 75-ball My Patterns view. Favorites for a built set are stored
        // under its multi key, alongside pattern keys.
        BingoBuilderDialog(
            initial = state.activeMulti ?: MultiBingo.DEFAULT,
            isFavorite = { favoriteSet.contains(GameChoice.multiKey(it)) },
            onToggleFavorite = { viewModel.toggleFavorite(GameChoice.multiKey(it)) },
            onRequest = { set, _ ->
                showBuilder = false
                val keep = state.keepCallsOnStart && state.called.isNotEmpty() && state.gameType == BallType.B75
                viewModel.startChoice(GameChoice.Multi(set), keepCalls = keep)
                onStarted()
            },
            onDismiss = { showBuilder = false },
        )
    }
}

/**
 * A two-or-more segment pill, one equal-width segment per BallType entry. It reports taps through
 * onSelect and holds no state of its own.
 */
@Composable
private fun BallToggle(
    selected: BallType,
    onSelect: (BallType) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each segment is a Role.Tab inside a selectable group.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(28.dp))
            .background(BingoColors.toggle)
            .padding(4.dp)
            .selectableGroup(),
    ) {
        // Segments follow the enum order of BallType.entries.
        BallType.entries.forEach { type ->
            val isSelected = type == selected
            // The selected segment fades to red while the others fade to transparent, over the
            // shared toggle background.
            val bg by animateColorAsState(if (isSelected) BingoColors.red else Color.Transparent, label = "seg")
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(24.dp))
                    .background(bg)
                    .selectable(selected = isSelected, onClick = { onSelect(type) }, role = Role.Tab),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    type.label,
                    color = if (isSelected) Color.White else BingoColors.ink,
                    fontFamily = Nunito,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 17.sp,
                )
            }
        }
    }
}

/**
 * A horizontal scroll of filter chips. A chip is on when its key equals selected, and a null key
 * stands for no filter.
 */
@Composable
private fun CategoryChips(
    chips: List<ChipSpec>,
    selected: String?,
    onSelect: (String?) -> Unit,
) {
    // Each chip is a Role.Tab inside a selectable group.
    LazyRow(
        modifier = Modifier.fillMaxWidth().selectableGroup(),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The All chip's null key is mapped to a string, because lazy list keys must be non-null.
        items(chips, key = { it.key ?: "all" }) { chip ->
            CategoryChip(
                chip = chip,
                isOn = chip.key == selected,
                onClick = { onSelect(chip.key) },
            )
        }
    }
}

/**
 * One pill chip: an optional leading icon, the label, and a count badge. Its colours swap between
 * on and off states.
 */
@Composable
internal fun CategoryChip(
    chip: ChipSpec,
    isOn: Boolean,
    onClick: () -> Unit,
) {
    // Only the background animates; the text and border colours switch at once.
    val bg by animateColorAsState(if (isOn) BingoColors.red else BingoColors.paper, label = "chip")
    val fg = if (isOn) Color.White else BingoColors.ink
    Row(
        modifier = Modifier
            .height(44.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(bg)
            .border(
                width = 1.dp,
                color = if (isOn) BingoColors.red else BingoColors.line,
                shape = RoundedCornerShape(22.dp),
            )
            .selectable(selected = isOn, onClick = onClick, role = Role.Tab)
            .padding(start = if (chip.icon != null) 12.dp else 16.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Chips with an icon get less start padding (12 dp instead of 16 dp), so the icon and
        // label sit balanced.
        if (chip.icon != null) {
            Icon(chip.icon, contentDescription = null, modifier = Modifier.size(18.dp),
                tint = if (isOn) BingoColors.amberGlow else BingoColors.amber)
            Spacer(Modifier.width(4.dp))
        }
        Text(chip.label, color = fg, fontFamily = Nunito, fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
        Spacer(Modifier.width(6.dp))
        // The count badge uses a darker red when on, so it stays visible against the red chip.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(if (isOn) BingoColors.redShade else BingoColors.toggle)
                .padding(horizontal = 8.dp, vertical = 2.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                chip.count.toString(),
                color = if (isOn) BingoColors.amberGlow else BingoColors.inkMuted,
                fontFamily = Nunito,
                fontWeight = FontWeight.Black,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * A row heading one list section: an optional icon, the label (marked as a semantic heading), a
 * blurb that takes the spare width, and the item count at the end.
 */
@Composable
private fun SectionHeader(
    label: String,
    blurb: String,
    count: Int,
    icon: ImageVector?,
) {
    // Bottom alignment puts the smaller blurb and count on the larger label's baseline area; the
    // 2–3 dp bottom paddings fine-tune that.
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 8.dp, end = 4.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp).padding(bottom = 2.dp),
                tint = BingoColors.amber)
            Spacer(Modifier.width(4.dp))
        }
        Text(
            label,
            color = BingoColors.red,
            fontFamily = LilitaOne,
            fontSize = 22.sp,
            modifier = Modifier.semantics { heading() },
        )
        Spacer(Modifier.width(8.dp))
        Text(
            blurb,
            color = BingoColors.inkMuted,
            fontFamily = Nunito,
            fontWeight = FontWeight.SemiBold,
            fontSize = 13.sp,
            modifier = Modifier.weight(1f).padding(bottom = 3.dp),
        )
        Text(
            count.toString(),
            color = BingoColors.amber,
            fontFamily = Nunito,
            fontWeight = FontWeight.Black,
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 3.dp),
        )
    }
}

/**
 * A placeholder card shown when the Favorites section is on screen but has no games.
 */
@Composable
internal fun FavoritesEmpty() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(BingoColors.paper)
            .border(1.dp, BingoColors.line, RoundedCornerShape(20.dp))
            .padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Rounded.StarBorder, contentDescription = null, modifier = Modifier.size(32.dp),
            tint = BingoColors.amber)
        Spacer(Modifier.width(12.dp))
        Text(
            "No favorites yet. Tap the star on any game to keep it here.",
            color = BingoColors.inkMuted,
            fontFamily = Nunito,
            fontSize = 15.sp,
        )
    }
}

/**
 * One selectable game row: thumbnail, title with an optional NOW badge, rule text, a favorite star
 * and, for drawn patterns, an edit button. isSelected reflects this screen's pick, and isCurrent
 * the game actually running.
 */
@Composable
internal fun PatternRow(
    choice: GameChoice,
    isSelected: Boolean,
    isCurrent: Boolean,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    onEdit: (() -> Unit)?,
) {
    // Selected rows get a tinted background, a thicker bright border and no shadow, so they read
    // as pressed in.
    val rowBg by animateColorAsState(if (isSelected) BingoColors.redTint else BingoColors.paper, label = "row")
    val haptic = LocalHapticFeedback.current
    // A quick scale pop when favoriting.
    val starScale by animateFloatAsState(
        targetValue = if (isFavorite) 1.15f else 1f,
        animationSpec = spring(dampingRatio = 0.35f, stiffness = 500f),
        label = "star",
    )
    // The whole row is one radio button inside the list's selectable group. The star and edit
    // buttons inside stay separately clickable.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = isSelected, onClick = onClick, role = Role.RadioButton),
        shape = RoundedCornerShape(20.dp),
        color = rowBg,
        shadowElevation = if (isSelected) 0.dp else 1.dp,
        border = BorderStroke(
            width = if (isSelected) 2.dp else 1.dp,
            color = if (isSelected) BingoColors.redBright else BingoColors.line,
        ),
    ) {
        Row(
            modifier = Modifier.padding(start = 18.dp, top = 16.dp, end = 4.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Thumbnail sized per ball type.
            val thumbSize = if (choice.type == BallType.B75) 64.dp else 76.dp
            // 90-ball and other non-75 thumbnails are drawn larger (76 dp versus 64 dp).
            ChoiceThumbnail(choice, size = thumbSize)
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        choice.title,
                        color = BingoColors.ink,
                        fontFamily = Nunito,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 19.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // NOW marks the running game's choice, which may not be the row currently
                    // selected.
                    if (isCurrent) {
                        Spacer(Modifier.width(8.dp))
                        Text(
                            "NOW",
                            color = BingoColors.ink,
                            fontFamily = Nunito,
                            fontWeight = FontWeight.Black,
                            fontSize = 10.sp,
                            letterSpacing = 1.sp,
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(BingoColors.amberSoft)
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                        )
                    }
                }
                Spacer(Modifier.height(2.dp))
                Text(
                    choice.rule,
                    color = BingoColors.inkMuted,
                    fontFamily = Nunito,
                    fontSize = 15.sp,
                )
            }
            // Favorite star on every row, plus an edit affordance on user-drawn patterns.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Toggling only calls the view model. The star's look and scale follow once
                // favoriteSet updates from the new state.
                IconButton(onClick = {
                    // One haptic tick when toggling a favorite.
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    onToggleFavorite()
                }) {
                    // The description is built from the current state, e.g. "Add Lucky Seven to
                    // favorites" or "Remove Lucky Seven from favorites". The low-damped spring
                    // scale makes the star overshoot to 1.15 and settle.
                    Icon(
                        imageVector = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                        contentDescription = (if (isFavorite) "Remove " else "Add ") + "${choice.title}" +
                            if (isFavorite) " from favorites" else " to favorites",
                        tint = if (isFavorite) BingoColors.amber else BingoColors.inkMuted,
                        modifier = Modifier.size(28.dp).graphicsLayer { scaleX = starScale; scaleY = starScale },
                    )
                }
                // onEdit is non-null only for drawn patterns, so built-in and multi rows show no
                // edit button.
                if (onEdit != null) {
                    IconButton(onClick = onEdit) {
                        Icon(
                            imageVector = Icons.Rounded.Edit,
                            contentDescription = "Edit ${choice.title}",
                            tint = BingoColors.inkMuted,
                            modifier = Modifier.size(22.dp),
                        )
                    }
                }
            }
        }
    }
}
