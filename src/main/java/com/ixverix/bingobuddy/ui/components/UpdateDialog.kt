package com.ixverix.bingobuddy.ui.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.ixverix.bingobuddy.data.AppUpdater
import com.ixverix.bingobuddy.data.UpdatePhase
import com.ixverix.bingobuddy.data.UpdateState
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * The update dialog, one [Step] per [UpdatePhase]: the offer, the download's progress, the
 * install-permission grant, the hand-off to the installer, and a failure with a way out. A
 * required update can't be put off: it has no "Later" and ignores back and outside taps.
 */
@Composable
internal fun UpdateDialog(updater: AppUpdater, state: UpdateState) {
    val context = LocalContext.current
    // Coming back from the "install unknown apps" settings resumes an install that waited for
    // the grant.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle, updater) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) updater.onResume()
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    val phase = state.phase
    val step = when (phase) {
        is UpdatePhase.Downloading -> Step.Downloading
        UpdatePhase.NeedsPermission -> Step.Permission
        UpdatePhase.ReadyToInstall -> Step.Install
        is UpdatePhase.Failed -> Step.Failed
        else -> Step.Offer
    }
    val version = state.latest?.versionName.orEmpty()
    val pageUrl = state.latest?.pageUrl.orEmpty()

    AlertDialog(
        onDismissRequest = { if (!state.required) updater.later() },
        properties = DialogProperties(dismissOnBackPress = !state.required, dismissOnClickOutside = !state.required),
        title = {
            Text(
                text = when (step) {
                    Step.Offer -> if (state.required) "Update required" else "Update available"
                    Step.Downloading -> "Downloading…"
                    Step.Permission -> "Allow the install"
                    Step.Install -> "Ready to install"
                    Step.Failed -> "Update didn't finish"
                },
                color = BingoColors.red,
                fontSize = 24.sp,
                fontFamily = lilitaOne,
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                when (phase) {
                    is UpdatePhase.Downloading -> {
                        val progress = phase.progress
                        if (progress != null) {
                            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth(), color = BingoColors.red)
                            UpdateText("${(progress * 100).toInt()}%")
                        } else {
                            LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = BingoColors.red)
                        }
                    }
                    is UpdatePhase.Failed -> UpdateText(phase.message)
                    else -> UpdateText(
                        when (step) {
                            Step.Permission -> "To install version $version, allow Bingo Buddy to install apps, then come back here."
                            Step.Install -> "Version $version is downloaded. Tap Install and confirm in the installer."
                            else -> "Version $version is ready (you have ${state.currentVersionName})." +
                                if (state.required) " This version is needed to keep playing." else ""
                        },
                    )
                }
                val notes = state.latest?.notes.orEmpty()
                if (step == Step.Offer && notes.isNotBlank()) UpdateText(notes, muted = true)
            }
        },
        confirmButton = {
            when (step) {
                Step.Offer -> UpdateButton("Update now", updater::startUpdate)
                Step.Downloading -> Unit
                Step.Permission -> UpdateButton("Allow installs", updater::openInstallPermissionSettings)
                Step.Install -> UpdateButton("Install", updater::install)
                Step.Failed -> UpdateButton("Try again", updater::startUpdate)
            }
        },
        dismissButton = {
            Row {
                if (step == Step.Failed && pageUrl.isNotBlank()) {
                    TextButton(
                        onClick = {
                            try {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            } catch (_: ActivityNotFoundException) {
                            }
                        },
                        content = openDownloadPageLabel,
                    )
                }
                if (!state.required) TextButton(onClick = updater::later, content = laterLabel)
            }
        },
        shape = RoundedCornerShape(28.dp),
        containerColor = BingoColors.paper,
    )
}

@Composable
private fun UpdateText(text: String, muted: Boolean = false) {
    Text(
        text,
        color = if (muted) BingoColors.inkMuted else BingoColors.ink,
        fontSize = if (muted) 14.sp else 15.sp,
        fontFamily = nunito,
    )
}

@Composable
private fun UpdateButton(label: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(label, color = BingoColors.red, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito)
    }
}
