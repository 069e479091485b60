/*
 * Builds the settings screen as one scrolling column of cards: appearance, subscription, win-time
 * feedback toggles, an update check, legal links and a version footer. State comes from three
 * sources: the view model's uiState, SubscriptionManager.state and AppUpdater.state. Each is
 * collected with collectAsStateWithLifecycle, so collection pauses while the screen is below
 * STARTED. Every user action goes straight back to the object that owns that state; nothing is
 * copied or cached here. The only local state is the cancel-confirmation flag, which
 * SubscriptionCard raises through a callback and the dialog at the end of SettingsScreen clears.
 * SectionLabel, SettingsCard, RowIcon and SwitchRow give every row the same 60 dp minimum height,
 * icon badge and colours.
 */
package com.ixverix.bingobuddy.ui.screens

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.OpenInNew
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material.icons.rounded.Vibration
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixverix.bingobuddy.data.AppUpdater
import com.ixverix.bingobuddy.data.SubscriptionManager
import com.ixverix.bingobuddy.data.SubscriptionState
import com.ixverix.bingobuddy.data.UpdatePhase
import com.ixverix.bingobuddy.data.UpdateState
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * Settings screen:
 *   • appearance section
 *   • SUBSCRIPTION status and actions
 *   • WHEN A CARD WINS toggles: "Say bingo!" + "Vibrate"
 *   • APP UPDATES — check-for-updates row → update dialog
 *   • LEGAL — Terms of Use + Privacy Policy
 *   • version footer at the bottom
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: GameViewModel,
    onBack: () -> Unit,
    onOpenTerms: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Recomposes on every emission from the view model; of its fields, only autoSayBingo,
    // autoVibrate and termsAccepted are read on this screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val ctx = LocalContext.current

    // remember keeps one manager instance across recompositions. Passing the application context
    // means this call never receives the Activity itself.
    val subscriptionManager = remember { SubscriptionManager.get(ctx.applicationContext) }
    val subState by subscriptionManager.state.collectAsStateWithLifecycle()

    // Set by the subscription card's cancel button and cleared by every way out of the dialog.
    // Because it is held with remember rather than rememberSaveable, an open dialog does not
    // survive a configuration change.
    var showCancelDialog by remember { mutableStateOf(false) }

    // Refresh when the screen returns to the foreground.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a different owner gets a fresh observer. onDispose removes
    // the old observer, so it does not keep refreshing after the screen leaves composition.
    DisposableEffect(lifecycleOwner) {
        // Registering while already resumed still delivers ON_RESUME, so status is refreshed on
        // first display and again each time the user comes back to the screen.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) subscriptionManager.refreshStatus()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // App updater.
    val appUpdater = remember { AppUpdater.get(ctx.applicationContext) }
    // Read by UpdateRow for the phase, whether an update is available, and the current and latest
    // version names.
    val updateState by appUpdater.state.collectAsStateWithLifecycle()

    // Computed once for the life of this composition. runCatching turns a failed package lookup
    // into null, and versionName can itself be null, so the footer and UpdateRow both have to cope
    // with a missing value.
    val versionName = remember {
        runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName }.getOrNull()
    }

    // The top bar has the Settings title and a back button wired to onBack. The column's
    // modifiers run in order: contentPadding keeps content below the bar, and
    // navigationBarsPadding plus the 16/8 dp padding sit inside verticalScroll, so they scroll
    // with the content.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = settingsTitle,
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Rounded.ArrowBack,
                            contentDescription = null,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BingoColors.cream),
            )
        },
        containerColor = BingoColors.cream,
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .padding(contentPadding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppearanceSection()

            Spacer(Modifier.height(22.dp))

            // ─── SUBSCRIPTION ───────────────────────────────────────────────
            SectionLabel("Subscription")
            // The card only reports that the user asked to cancel; the confirmation dialog belongs
            // to SettingsScreen and is drawn after the Scaffold.
            SubscriptionCard(
                manager = subscriptionManager,
                state = subState,
                onCancelRequested = { showCancelDialog = true },
            )

            Spacer(Modifier.height(22.dp))

            // ─── WHEN A CARD WINS ───────────────────────────────────────────
            SectionLabel("When a card wins")
            SettingsCard {
                // Each switch shows the view model's current value and passes the opposite value
                // to its setter. The switch only moves once uiState emits the updated field.
                SwitchRow(
                    icon = Icons.Rounded.RecordVoiceOver,
                    title = "Say \"Bingo!\" out loud",
                    checked = uiState.autoSayBingo,
                    onChange = viewModel::setAutoSayBingo,
                )
                // The 56 dp start inset lines the divider up with the row text. It is the 16 dp
                // row padding plus the 28 dp icon badge plus the 12 dp spacer from RowIcon.
                HorizontalDivider(
                    modifier = Modifier.padding(start = 56.dp),
                    color = BingoColors.line,
                )
                SwitchRow(
                    icon = Icons.Rounded.Vibration,
                    title = "Vibrate",
                    checked = uiState.autoVibrate,
                    onChange = viewModel::setAutoVibrate,
                )
            }

            Spacer(Modifier.height(22.dp))

            // ─── APP UPDATES ────────────────────────────────────────────────
            SectionLabel("App updates")
            SettingsCard {
                // fallbackVersion is the package-manager version read above; it is used when the
                // updater has no version name of its own yet.
                UpdateRow(
                    updater = appUpdater,
                    state = updateState,
                    fallbackVersion = versionName,
                )
            }

            Spacer(Modifier.height(22.dp))

            // ─── LEGAL ──────────────────────────────────────────────────────
            SectionLabel("Legal")
            SettingsCard {
                // The terms row stays inside the app through the onOpenTerms callback, so it ends
                // with a chevron. The privacy row below ends with an open-in-new icon because it
                // leaves for a browser Custom Tab built with default settings.
                Surface(
                    onClick = onOpenTerms,
                    color = BingoColors.surface,
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 60.dp)
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RowIcon(Icons.Rounded.Description)
                        Text(
                            text = "Terms of Use",
                            modifier = Modifier.weight(1f),
                            fontFamily = nunito,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 16.sp,
                            color = BingoColors.ink,
                        )
                        Icon(
                            Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                            contentDescription = null,
                            tint = BingoColors.inkMuted,
                        )
                    }
                }
                // Same 56 dp inset as the other dividers, derived from RowIcon's badge and spacer.
                HorizontalDivider(
                    modifier = Modifier.padding(start = 56.dp),
                    color = BingoColors.line,
                )
                // The privacy policy is a web page opened in a Custom Tab.
                Surface(
                    onClick = {
                        CustomTabsIntent.Builder().build().launchUrl(
                            ctx,
                            Uri.parse("https://backend.example/privacy"),
                        )
                    },
                    color = BingoColors.surface,
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 60.dp)
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RowIcon(Icons.Rounded.PrivacyTip)
                        Text(
                            text = "Privacy Policy",
                            modifier = Modifier.weight(1f),
                            fontFamily = nunito,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 16.sp,
                            color = BingoColors.ink,
                        )
                        Icon(
                            Icons.Rounded.OpenInNew,
                            contentDescription = null,
                            tint = BingoColors.inkMuted,
                        )
                    }
                }
            }

            // termsAccepted is shown exactly as the view model provides it inside the parentheses.
            // When it is null, the whole acceptance line is left out.
            if (uiState.termsAccepted != null) {
                Text(
                    text = "You agreed to the Terms of Use (${uiState.termsAccepted}).",
                    modifier = Modifier.padding(start = 6.dp, top = 8.dp),
                    fontFamily = nunito,
                    fontSize = 13.sp,
                    color = BingoColors.inkMuted,
                )
            }

            Spacer(Modifier.height(28.dp))

            // The footer is centred across the full width and padded at the bottom so it does not
            // touch the navigation bar inset.
            Text(
                text = buildString {
                    append("Bingo Buddy")
                    // For example, versionName 1.4.2 gives "Bingo Buddy · Version 1.4.2"; a null
                    // versionName leaves just "Bingo Buddy".
                    versionName?.let { append(" · Version $it") }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                fontFamily = nunito,
                fontWeight = FontWeight.Bold,
                fontSize = 13.sp,
                color = BingoColors.inkMuted,
                textAlign = TextAlign.Center,
            )
        }
    }

    // The dialog is composed only while the flag is true. An outside tap, back press or Keep
    // Premium only clears the flag. Confirming clears the flag first and then calls cancel, so the
    // dialog closes whatever cancel does afterwards.
    if (showCancelDialog) {
        AlertDialog(
            onDismissRequest = { showCancelDialog = false },
            containerColor = BingoColors.paper,
            title = {
                Text(
                    "Cancel subscription?",
                    fontFamily = nunito,
                    fontWeight = FontWeight.Black,
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // These two texts only explain the outcome to the user; the only action on
                    // this screen is the cancel call in the confirm button.
                    Text(
                        "You'll keep Premium until the end of your current billing period. After that the app returns to the free version and won't re-prompt you.",
                        fontFamily = nunito,
                    )
                    Text(
                        "You can also stop it anytime in Google Play \u2192 Payments & subscriptions.",
                        fontFamily = nunito,
                        fontSize = 12.sp,
                        color = BingoColors.inkMuted,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showCancelDialog = false
                        subscriptionManager.cancel()
                    },
                ) {
                    Text(
                        "Cancel at period end",
                        color = BingoColors.red,
                        fontFamily = nunito,
                        fontWeight = FontWeight.Black,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { showCancelDialog = false }) {
                    Text("Keep Premium", fontFamily = nunito, fontWeight = FontWeight.Black)
                }
            },
        )
    }
}

/**
 * Shows the subscription status row. When payments are configured, it adds sign-in, subscribe,
 * cancel, restore and refresh controls, chosen from the isConfigured, isSignedIn, isActive and
 * willRenew flags. Every action that needs an Activity gets it from the composition's context, and
 * every control that starts work is disabled while isBusy is true.
 */
@Composable
private fun SubscriptionCard(
    manager: SubscriptionManager,
    state: SubscriptionState,
    onCancelRequested: () -> Unit,
) {
    val ctx = LocalContext.current
    // The safe cast yields null instead of throwing when LocalContext is not an Activity. In that
    // case the activity?.let calls below skip the action and the tap has no effect.
    val activity = ctx as? Activity

    SettingsCard {
        // Status row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 60.dp)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RowIcon(Icons.Rounded.CardGiftcard)
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Premium",
                    fontFamily = nunito,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 16.sp,
                    color = BingoColors.ink,
                )
                // When payments are not configured, the card states that everyone has full access
                // instead of showing the manager's statusLine.
                Text(
                    if (!state.isConfigured) "Full access — payments aren't set up yet"
                    else state.statusLine,
                    fontFamily = nunito,
                    fontSize = 13.sp,
                    color = BingoColors.inkMuted,
                )
            }
        }

        // All three conditions must hold for the payment-management row. A signed-in user without
        // an active subscription, or any unconfigured setup, never sees it.
        if (state.isConfigured && state.isSignedIn && state.isActive) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 56.dp),
                color = BingoColors.line,
            )
            // Payment management row for an active subscription.
            Surface(
                onClick = { activity?.let { manager.managePayment(it) } },
                enabled = !state.isBusy,
                color = BingoColors.surface,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 60.dp)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RowIcon(Icons.Rounded.CreditCard)
                    Text(
                        "Manage payment methods",
                        modifier = Modifier.weight(1f),
                        fontFamily = nunito,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 16.sp,
                        color = BingoColors.ink,
                    )
                    Icon(
                        Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                        contentDescription = null,
                        tint = BingoColors.inkMuted,
                    )
                }
            }
        }

        // Everything below needs configured payments; otherwise the card contains only the status
        // row.
        if (state.isConfigured) {
            HorizontalDivider(color = BingoColors.line)

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Signed-out users get only the sign-in button. The email, subscribe, cancel,
                // restore and refresh controls appear only after sign-in.
                if (!state.isSignedIn) {
                    FestiveButton(
                        text = "Sign in with Google",
                        onClick = { activity?.let { manager.signIn(it) } },
                        icon = Icons.Rounded.AccountCircle,
                        enabled = !state.isBusy,
                        height = 52.dp,
                    )
                } else {
                    // A null email is drawn as an empty line, which keeps the 8 dp gap above the
                    // buttons.
                    Text(
                        state.signedInEmail ?: "",
                        fontFamily = nunito,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp,
                        color = BingoColors.inkMuted,
                        modifier = Modifier.padding(bottom = 8.dp),
                    )
                    if (!state.isActive) {
                        // Called with positional arguments, so their order must match
                        // FestiveButton's parameter list; !state.isBusy and 52.dp mirror the named
                        // enabled and height given to the sign-in button. For example, priceText
                        // "$2.99" and interval "month" give the label "Subscribe · $2.99/month".
                        FestiveButton(
                            "Subscribe · ${state.priceText}/${state.interval}",
                            { activity?.let { manager.startCheckout(it) } },
                            Modifier,
                            null,
                            !state.isBusy,
                            true,
                            52.dp,
                        )
                    } else {
                        // Active subscription: when willRenew is true there is only a red, enabled
                        // Cancel button. When it is false, that button becomes a grey, disabled
                        // "Renewal cancelled" label and a Restore purchases button appears beside
                        // it.
                        Row {
                            TextButton(
                                onClick = onCancelRequested,
                                enabled = state.willRenew && !state.isBusy,
                            ) {
                                Text(
                                    if (state.willRenew) "Cancel subscription"
                                    else "Renewal cancelled",
                                    fontFamily = nunito,
                                    fontWeight = FontWeight.ExtraBold,
                                    fontSize = 14.sp,
                                    color = if (state.willRenew) BingoColors.red else BingoColors.inkMuted,
                                )
                            }
                            Spacer(Modifier.width(8.dp))
                            // Restore purchases is offered only after renewal has been turned off,
                            // and it is disabled while busy like every other action.
                            if (!state.willRenew) {
                                TextButton(
                                    onClick = manager::resume,
                                    enabled = !state.isBusy,
                                ) {
                                    Icon(Icons.Rounded.History, contentDescription = null)
                                    Spacer(Modifier.width(6.dp))
                                    Text(
                                        "Restore purchases",
                                        fontFamily = nunito,
                                        fontWeight = FontWeight.ExtraBold,
                                        fontSize = 14.sp,
                                    )
                                }
                            }
                        }
                    }
                    // Shown to every signed-in user, whether subscribed or not, so status can be
                    // re-read without leaving and returning to the screen.
                    TextButton(onClick = manager::refreshStatus, enabled = !state.isBusy) {
                        Icon(Icons.Rounded.Refresh, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text(
                            "Refresh status",
                            fontFamily = nunito,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 14.sp,
                        )
                    }
                    TextButton(onClick = manager::signOut, enabled = !state.isBusy, content = signOutButton)
                }

                // The error and info messages are independent; if both are set, both appear, with
                // the error first in deep red.
                state.errorMessage?.let {
                    Text(
                        it,
                        fontFamily = nunito,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp,
                        color = BingoColors.redDeep,
                    )
                }
                state.infoMessage?.let {
                    Text(
                        it,
                        fontFamily = nunito,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp,
                        color = BingoColors.ink,
                    )
                }
            }
        }
    }
}

/**
 * The "Check for updates" row. Tapping it opens the update dialog when a newer
 * build is already known, otherwise it starts a user-initiated check.
 */
@Composable
private fun UpdateRow(
    updater: AppUpdater,
    state: UpdateState,
    fallbackVersion: String?,
) {
    // Prefers the updater's own version name. If it is blank, it falls back to the package-manager
    // value, then to an empty string; for example, a blank state value with fallback 2.0 displays
    // "Version 2.0".
    val version = state.currentVersionName.ifBlank { fallbackVersion ?: "" }
    val phase = state.phase

    // A known newer build wins over the phase, so it is advertised even while another check is
    // running. Otherwise Checking, UpToDate and Failed each get their own text, and any other
    // phase shows only the current version.
    val subtitle: String = if (state.updateAvailable) {
        "Version ${state.latest?.versionName} is ready — tap to update"
    } else {
        when (phase) {
            is UpdatePhase.Checking -> "Checking…"
            is UpdatePhase.UpToDate -> "You're up to date (Version $version)"
            is UpdatePhase.Failed -> phase.message
            else -> "Version $version"
        }
    }

    // The same tap has two meanings: with an update already known it only reopens the dialog, and
    // otherwise it asks the updater to check, passing true.
    Surface(
        onClick = {
            if (state.updateAvailable) updater.showDialog() else updater.check(true)
        },
        color = BingoColors.surface,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 60.dp)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RowIcon(Icons.Rounded.SystemUpdate)
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Check for updates",
                    fontFamily = nunito,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 16.sp,
                    color = BingoColors.ink,
                )
                // The subtitle is bold and red only when an update is available, which makes the
                // call to action stand out from the muted status texts.
                Text(
                    subtitle,
                    fontFamily = nunito,
                    fontSize = 13.sp,
                    fontWeight = if (state.updateAvailable) FontWeight.ExtraBold else FontWeight.Normal,
                    color = if (state.updateAvailable) BingoColors.red else BingoColors.inkMuted,
                )
            }
            // The spinner takes the chevron's place only during Checking; Failed, UpToDate and any
            // other phase show the chevron again.
            if (phase is UpdatePhase.Checking) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = BingoColors.amber,
                    strokeWidth = 2.5.dp,
                )
            } else {
                Icon(
                    Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                    contentDescription = null,
                    tint = BingoColors.inkMuted,
                )
            }
        }
    }
}

// ───────────────── Shared row/section helpers ─────────────────

@Composable
fun SectionLabel(text: String) {
    // The label is uppercased only on screen; the heading semantics let screen readers jump from
    // section to section.
    Text(
        text = text.uppercase(),
        modifier = Modifier
            .padding(start = 6.dp, bottom = 8.dp)
            .semantics { heading() },
        fontFamily = nunito,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 12.sp,
        letterSpacing = 1.2.sp,
        color = BingoColors.inkMuted,
    )
}

/**
 * Stacks its content in a Column with no dividers, so callers insert their own. The Surface clips
 * to the 20 dp corners, which keeps row ripples inside the card.
 */
@Composable
fun SettingsCard(content: @Composable () -> Unit) {
    Surface(
        color = BingoColors.surface,
        shape = RoundedCornerShape(20.dp),
        modifier = Modifier.fillMaxWidth(),
        shadowElevation = 1.dp,
        tonalElevation = 0.dp,
        border = null,
    ) {
        Column { content() }
    }
}

/**
 * Emits two siblings, the 28 dp badge and a 12 dp spacer, so it lays out correctly only inside a
 * Row. The 5 dp padding leaves an 18 dp glyph, and 16 + 28 + 12 gives the 56 dp divider inset used
 * across the screen.
 */
@Composable
fun RowIcon(icon: ImageVector) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = BingoColors.redTint,
        modifier = Modifier.size(28.dp),
    ) {
        Icon(
            icon, contentDescription = null,
            tint = BingoColors.red,
            modifier = Modifier.padding(5.dp),
        )
    }
    Spacer(Modifier.width(12.dp))
}

/**
 * The whole row is the click target: a tap anywhere calls onChange with the opposite of checked.
 * For example, checked = false sends true, and the switch only flips once the caller passes the
 * new value back in.
 */
@Composable
fun SwitchRow(
    icon: ImageVector,
    title: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
) {
    Surface(
        color = BingoColors.surface,
        onClick = { onChange(!checked) },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 60.dp)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RowIcon(icon)
            Text(
                title,
                modifier = Modifier.weight(1f),
                fontFamily = nunito,
                fontWeight = FontWeight.ExtraBold,
                fontSize = 16.sp,
                color = BingoColors.ink,
            )
            // A null onCheckedChange makes the Switch display-only, leaving the Surface as the
            // single handler for taps that land on the switch itself.
            Switch(
                checked = checked,
                onCheckedChange = null,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = BingoColors.amber,
                    checkedBorderColor = BingoColors.amber,
                    uncheckedThumbColor = BingoColors.inkMuted,
                    uncheckedTrackColor = BingoColors.paper,
                    uncheckedBorderColor = BingoColors.line,
                ),
            )
        }
    }
}
