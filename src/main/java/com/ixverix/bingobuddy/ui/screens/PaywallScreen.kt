/*
 * Shows the subscription offer and drives a SubscriptionManager through sign-in and then checkout.
 * Trial length, price, interval, sign-in and busy flags all come from the manager's state flow,
 * and the buttons call back into the manager with the hosting Activity. Status is read again each
 * time the screen resumes, which covers returns from the checkout and sign-in screens. Messages
 * from the manager are copied into local state and then consumed, so the manager's copy is cleared
 * while the note stays visible.
 */
package com.ixverix.bingobuddy.ui.screens

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixverix.bingobuddy.data.SubscriptionManager
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.components.FestiveTopArea
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito
import com.ixverix.bingobuddy.ui.screens.ComposableSingletonsPaywallScreen as Singletons

/**
 * Covers the tabs while payments are set up and the user holds no subscription: sign in with
 * Google, then start the free days through checkout.
 */
@Composable
fun PaywallScreen(subscriptions: SubscriptionManager, modifier: Modifier = Modifier) {
    // Collected with the lifecycle, so the flow is only observed while the screen is at least
    // started; each new state recomposes the texts and buttons below.
    val state by subscriptions.state.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // A safe cast: when the context is not an Activity, activity is null and the sign-in and
    // checkout taps do nothing, since both calls take an Activity.
    val activity = ctx as? Activity
    // The last message, kept here once the manager's copy has been consumed.
    val signOut = remember(subscriptions) { SubscriptionSignOutReference(subscriptions) }
    // Holds the message text and whether it is an error. It is null until the first message
    // arrives, and later messages replace it rather than clear it.
    var note by remember { mutableStateOf<Pair<String, Boolean>?>(null) }

    // A return from checkout or sign-in resumes the screen, so the status is read again then.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer and onDispose removes the
    // old one; two observers would refresh twice on each resume.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) subscriptions.refreshStatus()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // An error wins over info: with both set, the note shows the error in the error color.
    // Consuming the messages changes both keys again, and that rerun finds both null and returns
    // early, so the note stays on screen.
    LaunchedEffect(state.errorMessage, state.infoMessage) {
        val message = state.errorMessage ?: state.infoMessage ?: return@LaunchedEffect
        note = message to (state.errorMessage != null)
        subscriptions.consumeMessages()
    }

    Column(modifier.fillMaxSize().background(BingoColors.cream)) {
        FestiveTopArea()
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With trialDays 7 and an interval of "month", this reads "7 days free" and the line
            // below ends in "/month. Cancel anytime."
            Text("${state.trialDays} days free", color = BingoColors.red, fontSize = 34.sp, fontFamily = lilitaOne)
            Text(
                "Then ${state.priceText}/${state.interval}. Cancel anytime.",
                color = BingoColors.ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito,
                textAlign = TextAlign.Center,
            )
            Text(
                "Scan your cards, pick your games and let every card daub itself as the numbers are called.",
                color = BingoColors.inkMuted, fontSize = 15.sp, fontFamily = nunito, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            // Signed-out users see only the Google button; once signed in, the same place shows
            // the email, the trial button and sign out. Every action is disabled while the manager
            // is busy, so a double tap cannot start a second sign-in or checkout.
            if (!state.isSignedIn) {
                FestiveButton(
                    text = "Continue with Google",
                    onClick = { activity?.let { subscriptions.signIn(it) } },
                    icon = Icons.Rounded.AccountCircle,
                    enabled = !state.isBusy,
                )
            } else {
                // A missing email shows as an empty line rather than the text "null".
                Text(state.signedInEmail ?: "", color = BingoColors.inkMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = nunito)
                FestiveButton(
                    text = "Start my ${state.trialDays} free days",
                    onClick = { activity?.let { subscriptions.startCheckout(it) } },
                    enabled = !state.isBusy,
                    sparkle = true,
                )
                TextButton(onClick = { signOut() }, enabled = !state.isBusy) {
                    Text("Sign out", color = BingoColors.inkMuted, fontWeight = FontWeight.Bold, fontFamily = nunito)
                }
            }
            if (state.isBusy) Singletons.busyIndicator()
            note?.let { (text, isError) ->
                Text(
                    text,
                    color = if (isError) BingoColors.redDeep else BingoColors.ink,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = nunito, textAlign = TextAlign.Center,
                )
            }
            // Opens the privacy page in a Custom Tab launched from the current context.
            TextButton(
                onClick = {
                    CustomTabsIntent.Builder().build().launchUrl(ctx, Uri.parse("https://backend.example/privacy"))
                },
                content = Singletons.privacyPolicyLabel,
            )
        }
    }
}
