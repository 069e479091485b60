/*
 * Builds the app's whole screen tree around one shared GameViewModel, which every destination
 * receives. A Box stacks its layers in order: the paywall or the tabbed Scaffold with its NavHost,
 * then the win overlay, then the first-launch terms dialog, then the update dialog. Layers later
 * in the Box draw on top. The paywall replaces the Scaffold, the win overlay and the terms dialog
 * together, because all three sit in the same else branch. Tab taps go through switchTab, which
 * keeps one saved back stack per tab. Detail routes carry their arguments as path segments or
 * optional query parameters.
 */
package com.ixverix.bingobuddy.ui.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description as OutlinedDescription
import androidx.compose.material.icons.outlined.EmojiEvents as OutlinedEmojiEvents
import androidx.compose.material.icons.outlined.Home as OutlinedHome
import androidx.compose.material.icons.outlined.SportsEsports as OutlinedSportsEsports
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ixverix.bingobuddy.data.AppUpdater
import com.ixverix.bingobuddy.data.SubscriptionManager
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.components.UpdateDialog
import com.ixverix.bingobuddy.ui.components.WelcomeTermsDialog
import com.ixverix.bingobuddy.ui.screens.BingoWinScreen
import com.ixverix.bingobuddy.ui.screens.CardDetailScreen
import com.ixverix.bingobuddy.ui.screens.GamesScreen
import com.ixverix.bingobuddy.ui.screens.HistoryDetailScreen
import com.ixverix.bingobuddy.ui.screens.HistoryScreen
import com.ixverix.bingobuddy.ui.screens.PatternEditorScreen
import com.ixverix.bingobuddy.ui.screens.PaywallScreen
import com.ixverix.bingobuddy.ui.screens.PlayScreen
import com.ixverix.bingobuddy.ui.screens.ScanScreen
import com.ixverix.bingobuddy.ui.screens.ScansScreen
import com.ixverix.bingobuddy.ui.screens.SettingsScreen
import com.ixverix.bingobuddy.ui.screens.TermsScreen
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.util.Analytics

/**
 * The list order is the nav bar order. Each route string must equal its composable route exactly,
 * because both isTabRoute and the bar's highlight compare routes with plain string equality.
 */
private val tabs = listOf(
    TabItem("play", "Play", Icons.Rounded.Home, Icons.Outlined.OutlinedHome),
    TabItem("games", "Games", Icons.Rounded.SportsEsports, Icons.Outlined.OutlinedSportsEsports),
    TabItem("scans", "Scans", Icons.Rounded.Description, Icons.Outlined.OutlinedDescription),
    TabItem("history", "History", Icons.Rounded.EmojiEvents, Icons.Outlined.OutlinedEmojiEvents),
)

/**
 * Root composable: it collects view-model, subscription and updater state and decides which layers
 * are visible.
 */
@Composable
fun AppNavigation() {
    val navController = rememberNavController()
    // viewModel() gives the instance scoped to the current ViewModelStoreOwner, so every screen
    // below shares this one object rather than getting its own.
    val vm: GameViewModel = viewModel()
    val state by vm.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The remember calls keep the SubscriptionManager.get and AppUpdater.get lookups from running
    // again on every recomposition.
    val subscriptions = remember { SubscriptionManager.get(context) }
    val subState by subscriptions.state.collectAsStateWithLifecycle()
    val updater = remember { AppUpdater.get(context) }
    val updateState by updater.state.collectAsStateWithLifecycle()

    val entry by navController.currentBackStackEntryAsState()
    // destination.route is the registered pattern, not the filled-in path. On a record screen it
    // reads "history/{recordId}", which matches no tab, so isTabRoute is false and the bar hides.
    val currentRoute = entry?.destination?.route
    val isTabRoute = tabs.any { it.route == currentRoute }

    // The paywall waits for loading to finish so it doesn't flash before data arrives. It also
    // waits for terms to be answered, so the first-launch dialog comes first. Once subscriptions
    // report unlocked, it disappears.
    val paywallActive = state.isLoaded && state.termsAccepted != null && !subState.isUnlocked

    // Screen-view analytics from a single route observer. The paywall maps to
    // "paywall"; otherwise the bare screen name of the route is used.
    LaunchedEffect(currentRoute, paywallActive) {
        // Cutting at '?' and then at '/' reduces patterns to a bare name. For example,
        // "scan?pack={pack}&setup={setup}" becomes "scan" and "history/{recordId}" becomes
        // "history". A null route, before the graph is set, sends no event.
        val screen = if (paywallActive) "paywall" else currentRoute?.substringBefore('?')?.substringBefore('/')
        if (screen != null) Analytics.track("screen_view", mapOf("screen" to screen))
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // While this branch is active, the Scaffold, NavHost, win overlay and terms dialog are all
        // out of composition. navController is remembered above, outside this branch.
        if (paywallActive) {
            PaywallScreen(subscriptions)
        } else {
        // The bottom padding is applied only on tab routes. When the bar slides away, full-screen
        // routes use the whole height instead of leaving an empty strip.
        Scaffold(
            containerColor = BingoColors.cream,
            bottomBar = {
                AnimatedVisibility(
                    visible = isTabRoute,
                    enter = slideInVertically(initialOffsetY = { it }),
                    exit = slideOutVertically(targetOffsetY = { it }),
                ) {
                    // Bar taps use switchTab rather than a plain navigate, so repeated taps don't
                    // pile up copies of tab screens.
                    BingoNavBar(currentRoute) { route ->
                        navController.switchTab(route)
                    }
                }
            },
        ) { padding ->
            NavHost(
                navController = navController,
                startDestination = "play",
                modifier = Modifier.padding(bottom = if (isTabRoute) padding.calculateBottomPadding() else 0.dp),
            ) {
                // onStartSession calls beginSession before navigating, so the session state exists
                // when the scan screen opens with pack 1 in setup mode.
                composable("play") {
                    PlayScreen(
                        viewModel = vm,
                        onOpenGames = { navController.switchTab("games") },
                        onScanCard = { navController.navigate(Routes.scan()) },
                        onStartSession = {
                            vm.beginSession()
                            navController.navigate(Routes.scan(1, true))
                        },
                        onOpenCard = { navController.navigate(Routes.card(it)) },
                        onOpenSettings = { navController.navigate("settings") },
                        onScanPackGame = { pack -> navController.navigate(Routes.scan(pack, true)) },
                    )
                }
                // Settings and terms aren't tabs, so the bar hides on them and they return by
                // popping the back stack.
                composable("settings") {
                    SettingsScreen(
                        viewModel = vm,
                        onBack = { navController.popBackStack() },
                        onOpenTerms = { navController.navigate("terms") },
                    )
                }
                // TermsScreen gets no view model, only a back action.
                composable("terms") {
                    TermsScreen(onBack = { navController.popBackStack() })
                }
                // Starting a game switches to the Play tab via switchTab, not push, so Games isn't
                // left underneath it.
                composable("games") {
                    GamesScreen(
                        viewModel = vm,
                        onStarted = { navController.switchTab("play") },
                        onCreatePattern = { ball -> navController.navigate(Routes.pattern(type = ball)) },
                        onEditPattern = { id -> navController.navigate(Routes.pattern(id)) },
                    )
                }
                // Both query arguments are optional. Without an id the editor opens blank, and
                // without a type it uses B75, so "pattern" alone is a valid route.
                composable(
                    route = "pattern?id={id}&type={type}",
                    arguments = listOf(
                        navArgument("id") { type = NavType.StringType; defaultValue = "" },
                        navArgument("type") { type = NavType.StringType; defaultValue = "B75" },
                    ),
                ) { entry ->
                    val id = entry.arguments?.getString("id").orEmpty().ifBlank { null }
                    // A blank id becomes null, which the editor receives as no existing pattern. A
                    // type name matching no BallType entry, such as "XYZ", also falls back to B75
                    // rather than failing.
                    val type = entry.arguments?.getString("type")
                        ?.let { name -> BallType.entries.find { it.name == name } }
                        ?: BallType.B75
                    PatternEditorScreen(
                        viewModel = vm,
                        patternId = id,
                        onDone = { navController.popBackStack() },
                        drawType = type,
                    )
                }
                // Adding a scan opens the scanner with no pack, while scanning a set passes the
                // pack number without setup.
                composable("scans") {
                    ScansScreen(
                        vm = vm,
                        onAddScan = { navController.navigate(Routes.scan()) },
                        onScanSet = { pack -> navController.navigate(Routes.scan(pack)) },
                        onOpenCard = { navController.navigate(Routes.card(it)) },
                    )
                }
                // Records open on a non-tab route, so the bar hides over the detail screen.
                composable("history") {
                    HistoryScreen(
                        viewModel = vm,
                        onOpenRecord = { navController.navigate(Routes.record(it)) },
                    )
                }
                // recordId is declared without a default. orEmpty turns a missing value into "",
                // which is what HistoryDetailScreen then receives.
                composable(
                    route = "history/{recordId}",
                    arguments = listOf(navArgument("recordId") { type = NavType.StringType }),
                ) { entry ->
                    val recordId = entry.arguments?.getString("recordId").orEmpty()
                    HistoryDetailScreen(
                        viewModel = vm,
                        recordId = recordId,
                        onBack = { navController.popBackStack() },
                    )
                }
                // pack defaults to 0, and takeIf turns 0 or any negative value into null, meaning
                // no initial pack. setup defaults to false and reaches ScanScreen as fromBingoWin.
                composable(
                    route = "scan?pack={pack}&setup={setup}",
                    arguments = listOf(
                        navArgument("pack") { type = NavType.IntType; defaultValue = 0 },
                        navArgument("setup") { type = NavType.BoolType; defaultValue = false },
                    ),
                ) { entry ->
                    val pack = entry.arguments?.getInt("pack")?.takeIf { it > 0 }
                    // The Elvis fallback covers a null arguments bundle.
                    val setup = entry.arguments?.getBoolean("setup") ?: false
                    ScanScreen(
                        vm = vm,
                        onDismiss = { navController.popBackStack() },
                        onComplete = { cardId ->
                            navController.navigate(Routes.card(cardId)) {
                                // popUpTo takes the same pattern string the destination was
                                // registered with. With inclusive set, the scanner leaves the
                                // stack, and back from the new card returns to the screen that
                                // opened the scanner.
                                popUpTo("scan?pack={pack}&setup={setup}") { inclusive = true }
                            }
                        },
                        onOpenCard = { cardId -> navController.navigate(Routes.card(cardId)) },
                        initialPackIndex = pack,
                        fromBingoWin = setup,
                        onFinishNewSession = {
                            navController.popBackStack("play", inclusive = false)
                        },
                    )
                }
                // CardDetailScreen receives "" when cardId is missing, just as the history detail
                // screen does with its record.
                composable(
                    route = "card/{cardId}",
                    arguments = listOf(navArgument("cardId") { type = NavType.StringType }),
                ) { entry ->
                    val cardId = entry.arguments?.getString("cardId").orEmpty()
                    CardDetailScreen(viewModel = vm, cardId = cardId, onBack = { navController.popBackStack() })
                }
            }
        }

        // Global "you won" screen — overlays any tab
        AnimatedVisibility(
            visible = state.pendingWin != null,
            enter = fadeIn() + scaleIn(initialScale = 0.92f),
            exit = fadeOut(),
        ) {
            // The content lambda reads pendingWin again and only renders when it is non-null. The
            // visible check above and this read are separate reads of state.
            state.pendingWin?.let { win ->
                BingoWinScreen(
                    win = win,
                    onClaim = ClaimWinRef(vm),
                    onKeepPlaying = KeepPlayingRef(vm),
                    autoSayBingo = state.autoSayBingo,
                    autoVibrate = state.autoVibrate,
                    onAutoSayChange = AutoSayBingoRef(vm),
                    onAutoVibrateChange = AutoVibrateRef(vm),
                )
            }
        }

        // First launch — Welcome + Terms must be acknowledged.
        if (state.isLoaded && state.termsAccepted == null) {
            // The dialog remains on screen for as long as termsAccepted stays null once loading
            // has finished.
            WelcomeTermsDialog(onAgree = vm::acceptTerms)
        }
        }

        // "Update available" — shown at the root so it surfaces over any tab.
        // Never during first-launch consent.
        if (updateState.showDialog && updateState.updateAvailable &&
            state.isLoaded && state.termsAccepted != null
        ) {
            // This sits outside the paywall branch and after it in the Box, so it can appear above
            // the paywall or any tab. The terms condition keeps it hidden until first-launch
            // consent is given.
            UpdateDialog(updater, updateState)
        }
    }
}

/**
 * Selection is an exact match of the current route against each tab route, so on detail routes no
 * tab is highlighted (the bar is hidden there anyway).
 */
@Composable
private fun BingoNavBar(currentRoute: String?, onSelect: (String) -> Unit) {
    // The label sits next to each icon, so the icons carry no content description of their own.
    NavigationBar(containerColor = BingoColors.navBar) {
        tabs.forEach { tab ->
            val selected = currentRoute == tab.route
            NavigationBarItem(
                selected = selected,
                onClick = { onSelect(tab.route) },
                icon = {
                    Icon(
                        imageVector = if (selected) tab.selected else tab.unselected,
                        contentDescription = null,
                    )
                },
                label = { Text(tab.label, fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.SemiBold) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = BingoColors.red,
                    selectedTextColor = BingoColors.red,
                    indicatorColor = BingoColors.redSoft,
                    unselectedIconColor = BingoColors.inkMuted,
                    unselectedTextColor = BingoColors.inkMuted,
                ),
            )
        }
    }
}

/** Switch between the four tabs without stacking duplicates. */
private fun NavHostController.switchTab(route: String) {
    // Every tab switch trims the stack to the start destination plus one tab. Say the user is on a
    // history record and taps Games: the stack becomes play then games. Tapping History later
    // brings back the saved record screen.
    navigate(route) {
        // Everything above the start destination is popped, and saveState keeps those entries so
        // they can be restored later instead of lost.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        // This stops a second copy of a tab when the user taps the tab that is already on top.
        launchSingleTop = true
        // Navigating to a tab brings back the back stack and screen state saved when it was last
        // switched away from.
        restoreState = true
    }
}
