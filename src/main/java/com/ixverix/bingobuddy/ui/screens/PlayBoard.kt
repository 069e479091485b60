/*
 * Renders the play screen for a bingo session: a pager of tickets over a sunburst band, with an
 * action rail pinned to the top-left corner and a panel of the last six balls pinned to the
 * top-right. Below the band sit a progress string of lights, a status line or fix link, and the
 * main action buttons. Everything is driven by the list of CardProgress values and callbacks
 * passed in. The pager is steered towards the ticket with the fewest numbers remaining each time a
 * call arrives. A looping timer flashes each ticket's possible winning shapes one at a time.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.ClearAll
import androidx.compose.material.icons.rounded.GridOn
import androidx.compose.material.icons.rounded.LooksOne
import androidx.compose.material.icons.rounded.LooksTwo
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.Tag
import androidx.compose.material.icons.rounded.TouchApp
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.model.CardProgress
import com.ixverix.bingobuddy.model.CustomPattern
import com.ixverix.bingobuddy.model.GamePattern
import com.ixverix.bingobuddy.model.MultiBingo
import com.ixverix.bingobuddy.model.PlannedGame
import com.ixverix.bingobuddy.ui.UpNext
import com.ixverix.bingobuddy.ui.components.BingoGrid
import com.ixverix.bingobuddy.ui.components.CalledTag
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.components.StringOfLights
import com.ixverix.bingobuddy.ui.components.Sunburst
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * Fixed width of the left action rail column; every rail button fills it.
 */
private val RAIL_WIDTH = 60.dp

/**
 * Diameter shared by the empty wells and the ring balls, so the panel's grid stays the same size
 * whether a slot is filled or not.
 */
private val BALL_SIZE = 30.dp

/**
 * Fixed width of the "Last 6 Balls" panel, sized for two balls side by side.
 */
private val PANEL_WIDTH = 74.dp

/**
 * Horizontal padding on both sides of the card deck, where the rail and the balls panel overlay
 * the band's top corners.
 */
private val CARD_GUTTER = 72.dp

/** A [TextStyle] whose glyph box hugs the digits: no font padding, centre-aligned line height. */
private val TightText = TextStyle(
    platformStyle = PlatformTextStyle(includeFontPadding = false),
    lineHeightStyle = LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.Both,
    ),
)

/**
 * Declared on ColumnScope so the band can take weight(1f), filling whatever height the caller's
 * Column leaves after the bottom controls. progress must not be empty, because current falls back
 * to progress.first().
 */
@Composable
fun ColumnScope.PlayBoard(
    progress: List<CardProgress>,
    pattern: GamePattern,
    custom: CustomPattern? = null,
    multi: MultiBingo? = null,
    type: BallType,
    lastCalled: Int?,
    callCount: Int,
    recent: List<Int>,
    /** IDs of cards whose squares are being re-checked. */
    rechecking: Set<String> = emptySet(),
    onCellClick: (BingoCard, Int) -> Unit,
    onFixCard: (String) -> Unit,
    onManualMark: () -> Unit,
    onWildNumber: () -> Unit,
    onNewGame: () -> Unit,
    upNext: UpNext?,
    onNext: () -> Unit,
    onChangePattern: () -> Unit,
    onChangeGame: () -> Unit,
    /** Whether all odd / all even numbers are currently marked. */
    oddActive: Boolean,
    evenActive: Boolean,
    onToggleOdd: () -> Unit,
    onToggleEven: () -> Unit,
    onClearAll: () -> Unit,
) {
    // Open on the ticket closest to winning — re-pointed to any new leader as calls arrive,
    // but only once that leader is strictly ahead, so ties keep the current ticket.
    val closestIndex = remember(progress) {
        // minByOrNull returns the first minimum, so among tied tickets the lowest index wins. For
        // example, with remaining [4, 2, 2], closestIndex is 1. An empty list yields 0.
        progress.indices.minByOrNull { progress[it].remaining } ?: 0
    }
    // The page count is read through a lambda, so the pager follows changes in progress.size
    // without being recreated.
    val pagerState = rememberPagerState(initialPage = closestIndex) { progress.size }
    // currentPage can briefly point past a list that has just shrunk. Capping it at lastIndex
    // keeps current on a real ticket.
    val current = progress.getOrNull(pagerState.currentPage.coerceAtMost(progress.lastIndex))
        ?: progress.first()
    // Re-runs on every call and whenever the leader or the ticket count changes. It scrolls only
    // when the leader needs strictly fewer numbers than the ticket shown. An out-of-range page
    // counts as Int.MAX_VALUE remaining, so the pager always moves back onto a real ticket.
    LaunchedEffect(callCount, closestIndex, progress.size) {
        val shown = progress.getOrNull(pagerState.currentPage)?.remaining ?: Int.MAX_VALUE
        val best = progress.getOrNull(closestIndex) ?: return@LaunchedEffect
        if (best.remaining < shown) pagerState.animateScrollToPage(closestIndex)
    }
    // The shown ticket is labelled "Closest" when it is as near to Bingo as the closest one.
    val closestTied = progress.size > 1 && current.remaining != Int.MAX_VALUE &&
        current.remaining == progress.getOrNull(closestIndex)?.remaining

    // Each ticket cycles through its ways to Bingo, flashing one at a time; a won ticket
    // doesn't flash.
    var flashStep by remember { mutableIntStateOf(0) }
    // Shared by every page: false during the short blank between two ways, which hides the flash
    // on all tickets at once.
    var flashOn by remember { mutableStateOf(true) }
    // Keyed on the pattern inputs, so changing the pattern cancels the old loop and restarts from
    // the first way.
    LaunchedEffect(pattern, custom, multi) {
        // Each way shows for two seconds, then a short blank before the next way comes on.
        flashStep = 0
        // Reset here as well as at creation, so a restart after a pattern change does not begin in
        // the blank phase.
        flashOn = true
        // Runs until the effect is cancelled by a key change or by leaving composition. One full
        // cycle is 2.3 seconds: 2000 ms shown, then 300 ms blank.
        while (true) {
            delay(2000L)
            flashOn = false
            delay(300L)
            flashOn = true
            // Grows without bound; each page takes it modulo its own shape count, so tickets with
            // different numbers of ways can share one counter.
            flashStep++
        }
    }

    // Cards and the corner rails share this band.
    Box(Modifier.weight(1f).fillMaxWidth()) {

        // Drawn first so it sits behind the deck, rail and panel, and matches the band's size
        // exactly.
        Sunburst(Modifier.matchParentSize())

        Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Null until the first call; CalledTag receives it alongside the call count.
        val latestLabel = lastCalled?.let { BingoCard.callLabel(it, type) }
        CalledTag(latestLabel, callCount)

        // ── Card deck ──
        Spacer(Modifier.height(8.dp))

        // Weighted inside the band so the deck takes the height left after the called tag and
        // spacer.
        Column(Modifier.weight(1f).fillMaxWidth().padding(horizontal = CARD_GUTTER), horizontalAlignment = Alignment.CenterHorizontally) {
        // weight(1f, fill = false) lets the pager grow up to the remaining height but stay at its
        // content height, so the page dots sit directly under the card rather than at the bottom
        // of the band.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth().weight(1f, fill = false),
            pageSpacing = 16.dp,
            verticalAlignment = Alignment.Top,
        ) { page ->
            val cardProgress = progress[page]
            val card = cardProgress.card
            // Keyed on the marks as well as the pattern, so the flashing shapes are recomputed
            // each time a square is marked on this ticket.
            val plan = remember(
                card.id, pattern, custom, multi, cardProgress.marked,
            ) {
                CardProgress.flashShapes(
                    card, pattern, custom, multi, cardProgress.marked,
                )
            }
            val shapes = plan.shapes
            // A won ticket, the blank phase, or a ticket with no shapes gets no flash. Otherwise
            // the step picks one shape: with 3 shapes and flashStep 7, 7 % 3 = 1 selects the
            // second shape.
            val flashCell = if (!cardProgress.isWin && flashOn && shapes.isNotEmpty()) {
                shapes[flashStep % shapes.size]
            } else {
                emptySet()
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The card is fitted to the band it actually has: the width its height
                // affords, capped at the full band width.
                BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
                    // Width derived from the band's available height and width; see fitWidth.
                    val cardWidth = fitWidth(maxWidth, maxHeight, type)
                    // If the grid is still taller or wider than the space at that width, it is
                    // shrunk uniformly rather than clipped.
                    ScaleToFit {
                            BingoGrid(
                                card = card,
                                modifier = Modifier.width(cardWidth),
                                marked = cardProgress.marked,
                                winningCells = cardProgress.winningCells,
                                flashCells = flashCell,
                            markupMode = cardProgress.card.missingCount > 0,
                                onCellClick = { i -> onCellClick(card, i) },
                        )
                    }
                }
                // Shown only when there is more than one way to cycle through and the ticket has
                // not won. The count is 1-based: flashStep 4 with 3 shapes reads "way 2 of 3".
                if (shapes.size > 1 && !cardProgress.isWin) {
                    val way = (flashStep % shapes.size) + 1
                    // When the plan reports closestOnly, the shapes are limited to the nearest
                    // ways, and the label says so.
                    val label = if (plan.closestOnly) {
                        "way $way of ${shapes.size} closest"
                    } else {
                        "way $way of ${shapes.size}"
                    }
                    Text(
                        label,
                        color = BingoColors.inkMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = nunito, style = TightText,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
                // The notice appears only under tickets whose id the caller lists in rechecking.
                if (cardProgress.card.id in rechecking) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Checking a few squares…",
                        color = BingoColors.inkMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = nunito,
                    )
                }
            }
        }

        // Page dots sit on their own line below the pager. The status text below tracks
        // whichever card is in view.
        if (progress.size > 1) {
            Spacer(Modifier.height(8.dp))
            // Only drawn with two or more tickets. The label names the ticket in view and adds
            // "Closest" when it ties the leader.
            PageDots(
                count = progress.size,
                selected = pagerState.currentPage,
                label = if (closestTied) "${current.card.title} · Closest" else current.card.title,
            )
        }
        }  // end deck column
        }  // end sky column

        // Quick actions sit as corner overlays at the band's upper edges.
        ActionRail(
            onPattern = onChangePattern,
            onGame = onChangeGame,
            onWild = onWildNumber,
            onNewGame = onNewGame,
            // Clear All is only offered once numbers have been called.
            onClearAll = if (callCount > 0) onClearAll else null,
            oddActive = oddActive,
            evenActive = evenActive,
            onToggleOdd = onToggleOdd,
            onToggleEven = onToggleEven,
            modifier = Modifier.align(Alignment.TopStart).padding(start = 6.dp, top = 6.dp),
        )

        // Aligned to the band's top end, opposite the rail, over the same Box as the deck.
        LastBallsPanel(
            recent = recent, type = type,
            modifier = Modifier.align(Alignment.TopEnd).padding(top = 6.dp, end = 6.dp),
        )
    }  // end card-deck Box

    // Outside the weighted band, so it keeps its natural height and the band absorbs any spare
    // space.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {

        Spacer(Modifier.height(10.dp))
        // String of lights: how many of the ticket's target numbers are covered.
        if (current.targetSize > 0) {
            // Lit count is the covered targets: a target of 5 with 2 remaining lights 3.
            StringOfLights(
                lit = current.targetSize - current.remaining,
                total = current.targetSize,
            )
            Spacer(Modifier.height(8.dp))
        }
        // While the ticket still has squares without a number, show the fix link instead of
        // a countdown.
        val statusText: String? = when {
            // Order matters. Missing squares are checked first, so a ticket with gaps never shows
            // a count or "Bingo!". An empty target is checked before remaining == 0 so that it is
            // not reported as a win.
            current.card.missingCount > 0 -> null                       // swap in the fix link below
            current.targetSize == 0       -> "Add numbers to this ticket to start"
            current.remaining == 0        -> "Bingo!"
            current.remaining == 1        -> "1 number to Bingo!"
            else                          -> "${current.remaining} numbers to Bingo!"
        }
        if (statusText != null) {
            Text(statusText, color = BingoColors.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = nunito)
        } else {
            // Only reached when statusText is null, which happens only when the ticket has missing
            // squares; passes that ticket's id.
            TextButton(onClick = { onFixCard(current.card.id) }) {
                Icon(Icons.Outlined.Edit, null, Modifier.size(18.dp), tint = BingoColors.red)
                Spacer(Modifier.width(6.dp))
                // Chooses singular or plural: 1 gives "1 square needs", 3 gives "3 squares need".
                Text("${current.card.missingCount} ${if (current.card.missingCount == 1) "square needs" else "squares need"} a number — fix card", color = BingoColors.red, fontWeight = FontWeight.Bold)
            }
        }

        // ── Big, easy-to-tap action line ──
        Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            FestiveButton(
                text = "Mark Numbers",
                onClick = onManualMark,
                modifier = Modifier.weight(1f),
                icon = Icons.Rounded.TouchApp,
                height = 56.dp,
            )
            // With a planned next game, the second button advances to it; without one it starts a
            // new game instead.
            if (upNext != null) {
                // For the same cards, the planned title is used if present, otherwise an ordinal
                // of the part followed by "game". A different card set shows the game number.
                val nextLabel = when {
                    // Same cards: the planned game's title, or its ordinal part of the game.
                    upNext.sameCards -> "Next: ${upNext.title ?: "${PlannedGame.ordinal(upNext.part)} game"}"
                    else -> "Next: Game ${upNext.game}"
                }
                FestiveButton(
                    text = nextLabel,
                    onClick = onNext,
                    modifier = Modifier.weight(1f),
                    icon = Icons.Rounded.SkipNext,
                    height = 56.dp,
                    containerColor = BingoColors.surface, contentColor = BingoColors.red,
                )
            } else {
                FestiveButton(
                    text = "Start New Game",
                    onClick = onNewGame,
                    modifier = Modifier.weight(1f),
                    icon = Icons.Rounded.Refresh,
                    height = 56.dp,
                    containerColor = BingoColors.surface, contentColor = BingoColors.red,
                )
            }
        }
        Spacer(Modifier.height(10.dp))
    }
}

/** Left action rail: pattern, game number and wild number actions, the odd / even marking
 *  toggles, Clear All and New Game. */
@Composable
private fun ActionRail(
    onPattern: () -> Unit,
    onGame: () -> Unit,
    onWild: () -> Unit,
    onNewGame: () -> Unit,
    /** Null hides the Clear All button. */
    onClearAll: (() -> Unit)?,
    oddActive: Boolean,
    evenActive: Boolean,
    onToggleOdd: () -> Unit,
    onToggleEven: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Items are laid out top to bottom in the order declared, each 5dp apart.
    Column(
        modifier.width(RAIL_WIDTH),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        RailButton("Pattern", Icons.Rounded.GridOn, "Change game pattern", onPattern)
        RailButton("Game #", Icons.Rounded.Tag, "Change to a different game number", onGame)
        RailButton("Wild #", Icons.Rounded.AutoAwesome, "Wild Ball Number — mark every number starting or ending with a digit", onWild)
        // The accessibility description flips with the toggle state, so it always describes what a
        // tap will do.
        RailButton("Mark\nOdd #s", Icons.Rounded.LooksOne, if (oddActive) "Take back all odd numbers" else "Mark all odd numbers", onToggleOdd, isActive = oddActive, isTwoLine = true)
        RailButton("Mark\nEven #s", Icons.Rounded.LooksTwo, if (evenActive) "Take back all even numbers" else "Mark all even numbers", onToggleEven, isActive = evenActive, isTwoLine = true)
        // The button is left out rather than disabled, and the buttons below it move up.
        if (onClearAll != null) {
            RailButton("Clear\nAll", Icons.Rounded.ClearAll, "Clear all marked numbers", onClearAll, isTwoLine = true)
        }
        // A second entry point to the same onNewGame callback that the bottom button uses when
        // there is no next game.
        RailButton("New\nGame", Icons.Rounded.Refresh, "Start a new game", onNewGame, isTwoLine = true)
    }
}

@Composable
private fun RailButton(
    label: String,
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
    isActive: Boolean = false,
    /** Two-line labels get a taller button. */
    isTwoLine: Boolean = false,
) {
    // Converting dp to sp divides out the font scale, so rail labels stay 11dp high and fit the
    // fixed-height buttons at any text-size setting.
    val labelSize = with(LocalDensity.current) { 11.dp.toSp() }
    val cornerRadius = 14.dp
    // Active toggles get a warm fill and an amber edge.
    val background by animateColorAsState(if (isActive) BingoColors.amberSoft else BingoColors.surface, label = "railBg")
    // Animated like the fill, so toggling fades both colours instead of snapping.
    val edge by animateColorAsState(if (isActive) BingoColors.amber else BingoColors.redSoft, label = "railEdge")
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(if (isTwoLine) 54.dp else 44.dp).semantics { contentDescription = description },
        shape = RoundedCornerShape(cornerRadius),
        color = background,
        shadowElevation = 2.dp,
        border = BorderStroke(1.5.dp, edge),
    ) {
        // Horizontal padding only; Arrangement.Center centres the icon and label vertically in the
        // fixed height.
        Column(Modifier.padding(horizontal = 4.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // No description here, because the Surface already carries one.
            Icon(icon, null, Modifier.size(18.dp), tint = BingoColors.red)
            Spacer(Modifier.height(3.dp))
            Text(
                text = label,
                color = BingoColors.ink,
                fontSize = labelSize,
                fontFamily = nunito,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                lineHeight = labelSize,
                maxLines = if (isTwoLine) 2 else 1,
                style = TightText,
            )
        }
    }
}

/** "Last 6 Balls" panel: the six most recent calls, newest first. */
@Composable
private fun LastBallsPanel(
    recent: List<Int>, type: BallType, modifier: Modifier = Modifier,
) {
    // Fixed in dp for the same reason as the rail labels, so the title fits PANEL_WIDTH regardless
    // of the text-size setting.
    val labelSize = with(LocalDensity.current) { 11.dp.toSp() }
    Column(
        modifier
            .width(PANEL_WIDTH)
            .shadow(3.dp, RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .background(BingoColors.surface)
            .padding(horizontal = 5.dp, vertical = 6.dp)
            // Reads the recent calls out for screen readers.
            .semantics {
                // Uses the same callLabel as the balls, listed in the same newest-first order as
                // recent.
                contentDescription = if (recent.isEmpty()) "Last 6 balls: none called yet"
                else "Last 6 balls, newest first: " + recent.joinToString(", ") { BingoCard.callLabel(it, type) }
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Capped at one line with line height equal to font size, so the title takes exactly one
        // text row.
        Text(
            "Last 6 Balls", color = BingoColors.red, fontSize = labelSize,
            fontFamily = lilitaOne,
            lineHeight = labelSize, maxLines = 1, style = TightText,
        )
        Spacer(Modifier.height(6.dp))
        // 3×2 grid = 6 fixed slots: empty wells until each call lands, then the newest
        // pops. Newest sits top-left, then fills across-then-down.
        for (row in 0 until 3) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                for (col in 0 until 2) {
                    // Slot index runs across and then down: row 1, column 0 is index 2. Only
                    // indices 0 to 5 are read, so entries past the sixth are never shown.
                    val index = row * 2 + col
                    val number = recent.getOrNull(index)
                    // An outlined empty circle of the same size keeps the grid from shifting as
                    // balls arrive.
                    if (number == null) {
                        Box(Modifier.size(BALL_SIZE).border(1.5.dp, BingoColors.dot, CircleShape))
                    } else {
                        // Keying on the number gives a slot fresh state whenever its number
                        // changes. When a new call shifts the list, slot 0 gets a new Animatable
                        // and replays the pop.
                        key(number) {
                            // Even indices are the left column, so the left column is ringed red
                            // and the right amber.
                            val ring = if (index % 2 == 0) BingoColors.red else BingoColors.amber
                            // Only the newest slot animates; balls shifted into other slots appear
                            // at full size.
                            RingBall(number = number, type = type, ring = ring, pop = index == 0)
                        }
                    }
                }
            }
            if (row < 2) Spacer(Modifier.height(4.dp))
        }
    }
}

/** One ball in the "Last 6 Balls" panel: the number (with its letter for 75-ball) inside a
 *  coloured ring; the newest ball springs in. */
@Composable
private fun RingBall(
    number: Int, type: BallType, ring: Color, pop: Boolean,
) {
    val density = LocalDensity.current
    val letterSize = with(density) { 8.dp.toSp() }
    val callSize = with(density) { 12.dp.toSp() }
    // Remembered once per keyed slot: 0.3 for the newest ball, so it grows in; 1 for the others.
    val scale = remember { Animatable(if (pop) 0.3f else 1f) }
    // Keyed on Unit, so it runs once when the ball enters composition. A bouncy spring carries the
    // scale from 0.3 to 1.
    LaunchedEffect(Unit) {
        if (pop) scale.animateTo(
            1f, spring(dampingRatio = 0.45f, stiffness = 380f),
        )
    }
    // Only 75-ball games show a letter, and none when letterFor gives null, in which case only the
    // number is drawn.
    val letter = if (type == BallType.B75) BingoCard.letterFor(number)?.toString() else null
    Box(
        Modifier
            .size(BALL_SIZE)
            .graphicsLayer { scaleX = scale.value; scaleY = scale.value }
            .clip(CircleShape)
            .background(Color.White)
            .border(3.dp, ring, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Letter stacked above the number. TightText and line height equal to font size are what
        // let both fit inside a 30dp circle.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            if (letter != null) Text(
                letter, color = BingoColors.cardInkMuted, fontSize = letterSize,
                fontWeight = FontWeight.ExtraBold, fontFamily = nunito,
                lineHeight = letterSize, maxLines = 1, style = TightText,
            )
            Text(
                number.toString(), color = BingoColors.cardInk, fontSize = callSize,
                fontWeight = FontWeight.Black, fontFamily = nunito,
                lineHeight = callSize, maxLines = 1, style = TightText,
            )
        }
    }
}

/**
 * Lays the content out at its natural size, then scales it down uniformly so it fits the
 * space given. It never scales up.
 */
@Composable
private fun ScaleToFit(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Requires exactly one child, because single() fails otherwise.
    Layout(content = content, modifier = modifier) { measurables, constraints ->
        val child = measurables.single().measure(Constraints())
        // Each ratio is the space allowed over the natural size. A 300px bound on a 400px child
        // gives 0.75. An unbounded side or a zero-sized child gives 1.
        val widthScale = if (constraints.hasBoundedWidth && child.width > 0) {
            constraints.maxWidth.toFloat() / child.width
        } else {
            1f
        }
        val heightScale = if (constraints.hasBoundedHeight && child.height > 0) {
            constraints.maxHeight.toFloat() / child.height
        } else {
            1f
        }
        // Capping at 1 means content that already fits keeps its natural size instead of growing.
        val scale = minOf(1f, widthScale, heightScale)
        // The reported size is the scaled size, clamped into the incoming constraints, so the
        // parent never lays out around the unscaled child.
        layout(
            width = (child.width * scale).roundToInt().coerceIn(constraints.minWidth, constraints.maxWidth),
            height = (child.height * scale).roundToInt().coerceIn(constraints.minHeight, constraints.maxHeight),
        ) {
            // Scaling about the top-left corner keeps the drawn content inside the scaled box
            // placed at 0,0. Scaling about the centre would shift it up and left.
            child.placeWithLayer(0, 0) {
                transformOrigin = TransformOrigin(0f, 0f)
                scaleX = scale
                scaleY = scale
            }
        }
    }
}

/** The fitted card's width: the width its height affords, capped at the band width and never
 *  under 120dp. */
private fun fitWidth(maxWidth: Dp, maxHeight: Dp, type: BallType): Dp {
    // Unbounded height: use the full width.
    if (maxHeight == Dp.Infinity) return maxWidth
    // Worked through for a 300dp band height: B75 gives 240dp, while B90 gives (300 − 76) × 2.46 ≈
    // 551dp, which the band width usually caps.
    val byHeight = when (type) {
        BallType.B75 -> maxHeight - 60.dp
        BallType.B90 -> (maxHeight - 76.dp) * 2.46f
    }
    // The 120dp floor can exceed the band width or height; ScaleToFit then shrinks the grid to
    // fit.
    return minOf(maxWidth, byHeight).coerceAtLeast(120.dp)
}

/**
 * The text label precedes the dots, then one dot per ticket in page order.
 */
@Composable
private fun PageDots(count: Int, selected: Int, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = BingoColors.inkMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = nunito)
        Spacer(Modifier.width(8.dp))
        // The selected dot is drawn larger (9dp against 7dp) and in red.
        repeat(count) { i ->
            Box(Modifier.padding(horizontal = 3.dp).size(if (i == selected) 9.dp else 7.dp).clip(CircleShape)
                .background(if (i == selected) BingoColors.red else BingoColors.dot))
        }
    }
}
