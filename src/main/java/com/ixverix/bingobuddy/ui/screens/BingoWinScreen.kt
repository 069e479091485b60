/*
 * Shows the win celebration for a pending win and lets the player claim it or go back to the game.
 * When the win appears, a keyed effect calls onAppear, plays a pop animation on the headline and,
 * after 250 ms, fires the haptic and voice cues the auto toggles allow. A failed voice cue shows a
 * short note under the toggles. Back, the close button and Keep Playing all call onKeepPlaying,
 * while Claim Bingo opens a confirm dialog and only that dialog's confirm calls onClaim.
 * AutoToggle is a stateless row whose checked value comes from the caller, so toggles take effect
 * only once the new value is passed back in.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.MobileOff
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Vibration
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.ui.PendingWin
import com.ixverix.bingobuddy.ui.components.BingoGrid
import com.ixverix.bingobuddy.ui.components.Bunting
import com.ixverix.bingobuddy.ui.components.ClaimConfirmDialog
import com.ixverix.bingobuddy.ui.components.Confetti
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.components.SparkTicks
import com.ixverix.bingobuddy.ui.components.Sunburst
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne as LilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito as Nunito
import com.ixverix.bingobuddy.util.WinEffects
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The win celebration screen. Shows "BINGO!" with the completed pattern and
 * the winning card, and lets the player claim the win or keep playing.
 *
 * @param autoSayBingo      whether the win voice-over should fire automatically
 * @param autoVibrate       whether the celebration haptics should fire
 *                          automatically
 * @param onAutoSayChange   called when the auto-voice switch is toggled
 * @param onAutoVibrateChange same as [onAutoSayChange] for haptics
 * @param onAppear          called when the win effects start
 */
@Composable
fun BingoWinScreen(
    win: PendingWin,
    onClaim: () -> Unit,
    onKeepPlaying: () -> Unit,
    modifier: Modifier = Modifier,
    autoSayBingo: Boolean = true,
    autoVibrate: Boolean = true,
    onAutoSayChange: (Boolean) -> Unit = {},
    onAutoVibrateChange: (Boolean) -> Unit = {},
    onAppear: () -> Unit = {},
) {
    // Used by the launch effect's long-press cue and by the light tick on each toggle change.
    val haptic = LocalHapticFeedback.current
    val context = LocalContext.current
    // Null hides the note. The auto cue can only set it, while the manual Say Bingo button sets it
    // on failure and clears it on success.
    var voiceNote by remember { mutableStateOf<String?>(null) }
    // Gates the confirm dialog at the end of this function, and both dialog callbacks reset it to
    // false.
    var showClaimConfirm by remember { mutableStateOf(false) }

    // Read the latest toggle values inside the effect without restarting it.
    val autoSayState = rememberUpdatedState(autoSayBingo)
    // The effect below is keyed only on win.keys. A toggle flipped during its 250 ms delay is
    // still honoured, but a later flip never replays a cue.
    val autoVibrateState = rememberUpdatedState(autoVibrate)

    // Starts at 0.2 so the headline grows in from small. Only the launch effect drives it, and
    // remember keeps its value across recompositions.
    val popScale = remember { Animatable(0.2f) }
    // Runs for as long as the screen stays composed, independent of the one-shot pop.
    val transition = rememberInfiniteTransition(label = "win")
    // Swings between -3 and 3 over 900 ms each way, reversing, so the headline rocks back and
    // forth without end.
    val wobble by transition.animateFloat(
        initialValue = -3f,
        targetValue = 3f,
        animationSpec = infiniteRepeatable(
            animation = tween(900),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "wobble",
    )

    // A win with different keys restarts the whole sequence, including onAppear. Recompositions
    // with the same keys do not, and leaving the screen cancels any steps still pending.
    LaunchedEffect(win.keys) {
        // Runs before the animation and delay, so onAppear is called even when both auto toggles
        // are off.
        onAppear()
        // A child coroutine lets the pop run alongside the delay below instead of holding it up.
        launch {
            // Overshoots to 1.28, dips to 1.12, rises to 1.22, then settles at 1. That is 170 × 3
            // + 140 = 650 ms, so the 250 ms cues land during the second step.
            popScale.animateTo(1.28f, tween(170))
            popScale.animateTo(1.12f, tween(170))
            popScale.animateTo(1.22f, tween(170))
            popScale.animateTo(1f, tween(140))
        }
        // Short pause before the first cue/haptic.
        delay(250)
        // Reads the latest toggle value at this moment, after the delay, not the value when the
        // effect started.
        if (autoVibrateState.value) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            // The long-press haptic is followed by WinEffects.celebrate. The manual Vibrate button
            // below calls only celebrate.
            WinEffects.celebrate(context)
        }
        if (autoSayState.value) {
            // sayBingo reports success as a Boolean, and only a false result sets the note.
            if (!WinEffects.sayBingo(context)) {
                voiceNote = "No voice on this phone — try Vibrate"
            }
        }
    }

    // Back = Keep Playing.
    BackHandler(onBack = onKeepPlaying)

    // The printed card is card.card, while the marked and winning cells come from the progress
    // itself.
    val card = win.progress
    // Box children are drawn in order, so the sunburst, confetti and bunting sit under the content
    // column.
    Box(
        modifier = modifier.fillMaxSize().background(BingoColors.cream),
        contentAlignment = Alignment.TopStart,
    ) {
        // The burst sits behind everything.
        Sunburst(Modifier.fillMaxSize(), intensity = 1.1f)
        Confetti(Modifier.fillMaxSize())
        Bunting(Modifier.align(Alignment.TopCenter))

        // Status and navigation bar padding keeps the buttons and headline clear of the system
        // bars.
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()
                .padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Close button: keep playing.
            Box(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // Same action as the back handler and the Keep Playing text button; 48 dp gives a
                // full-size touch target.
                FilledIconButton(
                    onClick = onKeepPlaying,
                    modifier = Modifier.size(48.dp),
                    colors = IconButtonDefaults.filledIconButtonColors(
                        containerColor = BingoColors.redSoft,
                        contentColor = BingoColors.ink,
                    ),
                ) {
                    Icon(Icons.Rounded.Close, contentDescription = "Keep playing")
                }
            }

            // The headline.
            Text(
                "BINGO!",
                style = TextStyle(
                    fontFamily = LilitaOne,
                    fontSize = 96.sp,
                    color = BingoColors.red,
                    shadow = Shadow(
                        color = BingoColors.amber,
                        offset = Offset(0f, 10f),
                        blurRadius = 0f,
                    ),
                ),
                modifier = Modifier
                    .graphicsLayer {
                        // Both popScale and wobble are read inside the layer block, so each
                        // animation frame updates the layer without recomposing the Text.
                        scaleX = popScale.value
                        scaleY = popScale.value
                        // The -4 offset tilts the headline left: wobble 3 gives -1°, wobble -3
                        // gives -7°.
                        rotationZ = wobble - 4
                    }
                    .semantics {
                        // Marks the headline as a heading, and the assertive live region makes
                        // screen readers announce it as it appears.
                        heading()
                        // Announce the win to screen readers.
                        liveRegion = LiveRegionMode.Assertive
                    },
            )
            Spacer(Modifier.height(4.dp))

            // Which pattern was completed.
            Row(
                modifier = Modifier.clip(RoundedCornerShape(24.dp))
                    .background(BingoColors.redSoft)
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Two tick marks frame the pattern name, the second mirrored so they face each
                // other.
                SparkTicks(color = BingoColors.orange)
                Spacer(Modifier.width(10.dp))
                Text(
                    "${win.title} completed",
                    fontFamily = Nunito,
                    fontWeight = FontWeight.Black,
                    fontSize = 20.sp,
                    color = BingoColors.redDeep,
                )
                Spacer(Modifier.width(10.dp))
                SparkTicks(color = BingoColors.orange, mirrored = true)
            }
            Text(
                text = buildString {
                    // For example, title "Card A" with ids ["12", "34"] gives "Card A  ·  Card ID
                    // 12 / 34". With no ids, only the title is shown.
                    val ids = card.card.printedIds
                    append(card.card.title)
                    if (ids.isNotEmpty()) append("  ·  Card ID ${ids.joinToString(" / ")}")
                },
                fontFamily = Nunito,
                fontWeight = FontWeight.ExtraBold,
                fontSize = 16.sp,
                color = BingoColors.ink,
                modifier = Modifier.padding(top = 6.dp),
            )

            Spacer(Modifier.height(10.dp))

            // The winning card with its winning cells.
            BoxWithConstraints(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.TopCenter,
            ) {
                // A B75 grid is capped by both width and height minus 56 dp. For example, 360 ×
                // 300 dp gives min(360, 244) = 244 dp. Other card types take the full width.
                val gridWidth: Dp = if (card.card.type == BallType.B75) {
                    minOf(maxWidth, maxHeight - 56.dp)
                } else {
                    maxWidth
                }
                // The 160 dp floor wins when space is small: a 200 dp height gives 144 dp, which
                // is raised to 160 dp.
                BingoGrid(
                    card = card.card,
                    modifier = Modifier.width(gridWidth.coerceAtLeast(160.dp)),
                    marked = card.marked,
                    winningCells = card.winningCells,
                )
            }

            Spacer(Modifier.height(12.dp))

            // Replay the voice cue or the haptic.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Unlike the auto cue, a successful manual say clears any earlier note.
                FestiveButton(
                    text = "Say Bingo",
                    icon = Icons.Rounded.RecordVoiceOver,
                    onClick = {
                        val spoken = WinEffects.sayBingo(context)
                        voiceNote = if (!spoken) "No voice on this phone — try Vibrate" else null
                    },
                    containerColor = BingoColors.amber,
                    contentColor = BingoColors.onAmber,
                    modifier = Modifier.weight(1f),
                    height = 56.dp,
                )
                // Replays only WinEffects.celebrate, without the long-press haptic the auto path
                // adds first.
                FestiveButton(
                    text = "Vibrate",
                    icon = Icons.Rounded.Vibration,
                    onClick = { WinEffects.celebrate(context) },
                    containerColor = BingoColors.redSoft,
                    contentColor = BingoColors.ink,
                    modifier = Modifier.weight(1f),
                    height = 56.dp,
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // This screen holds no toggle state. The icon and checked value follow the
                // parameters, so nothing changes until the caller passes the new value back in.
                AutoToggle(
                    label = "Auto voice",
                    icon = if (autoSayBingo) Icons.Rounded.VolumeUp else Icons.Rounded.VolumeOff,
                    checked = autoSayBingo,
                    onChange = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onAutoSayChange(it)
                    },
                    modifier = Modifier.weight(1f),
                )
                AutoToggle(
                    label = "Auto vibrate",
                    icon = if (autoVibrate) Icons.Rounded.Vibration else Icons.Rounded.MobileOff,
                    checked = autoVibrate,
                    onChange = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onAutoVibrateChange(it)
                    },
                    modifier = Modifier.weight(1f),
                )
            }
            // Shown only while a voice failure is recorded.
            voiceNote?.let { note ->
                Text(
                    note,
                    fontFamily = Nunito,
                    fontSize = 13.sp,
                    color = BingoColors.inkMuted,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }

            Spacer(Modifier.height(6.dp))

            // Does not claim directly. It only opens the confirm dialog composed after the Box.
            FestiveButton(
                text = "Claim Bingo",
                onClick = { showClaimConfirm = true },
                height = 66.dp,
            )
            TextButton(
                onClick = onKeepPlaying,
                modifier = Modifier.padding(vertical = 8.dp),
            ) {
                Text(
                    "Keep Playing",
                    fontFamily = Nunito,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 18.sp,
                    color = BingoColors.inkMuted,
                )
            }
        }
    }

    // Composed after the Box so it appears over the screen. Confirm hides the dialog and then
    // calls onClaim, while dismiss only hides it.
    if (showClaimConfirm) {
        ClaimConfirmDialog(
            onConfirm = {
                showClaimConfirm = false
                onClaim()
            },
            onDismiss = { showClaimConfirm = false },
        )
    }
}

/**
 * The whole rounded surface is the click target. Each click passes the inverse of checked to
 * onChange, and the checked value is never stored here.
 */
@Composable
private fun AutoToggle(
    label: String,
    icon: ImageVector,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(22.dp)
    // Background, border, icon tint and text colour all switch on checked, and the semantics give
    // screen readers an On or Off state.
    Surface(
        onClick = { onChange(!checked) },
        shape = shape,
        color = if (checked) BingoColors.surface else BingoColors.paper,
        border = BorderStroke(1.dp, if (checked) BingoColors.amber else BingoColors.line),
        modifier = modifier
            .heightIn(min = 48.dp)
            .semantics { stateDescription = if (checked) "On" else "Off" },
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description because the label text already names the toggle.
            Icon(icon, null, modifier = Modifier.size(20.dp), tint = if (checked) BingoColors.red else BingoColors.inkMuted)
            Spacer(Modifier.width(6.dp))
            // The weight lets the label fill the space between the icon and the switch, wrapping
            // onto a second line before the switch is squeezed.
            Text(
                label,
                fontFamily = Nunito,
                fontWeight = FontWeight.ExtraBold,
                fontSize = 13.sp,
                color = if (checked) BingoColors.ink else BingoColors.inkMuted,
                modifier = Modifier.weight(1f),
                maxLines = 2,
            )
            // A null onCheckedChange makes the Switch display-only, so taps on it reach the
            // Surface's onClick. The 0.75 scale changes only how it is drawn.
            Switch(
                checked = checked,
                onCheckedChange = null,
                modifier = Modifier.scale(0.75f),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = BingoColors.surface,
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
