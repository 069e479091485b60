/*
 * Shows UpdateDialog for a hand-built UpdateState and moves its phase from Available through
 * Downloading to ReadyToInstall, checking the button or progress text at each step. The state
 * lives in a mutableStateOf that setContent reads, so each assignment recomposes the dialog. The
 * test sets the phases itself, and AppUpdater only supplies the instance the dialog takes.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.ixverix.bingobuddy.data.AppUpdater
import com.ixverix.bingobuddy.data.UpdateInfo
import com.ixverix.bingobuddy.data.UpdatePhase
import com.ixverix.bingobuddy.data.UpdateState
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J7: the update dialog follows the updater's phases from the offer to the installer. */
@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun walksOfferDownloadingInstall() {
        val updater = AppUpdater.get(rule.activity)
        val offered = UpdateState(
            currentVersionName = "1.0",
            latest = UpdateInfo(versionName = "1.1", downloadUrl = "https://updates.example/app.apk"),
            phase = UpdatePhase.Available,
            showDialog = true,
        )
        var state by mutableStateOf(offered)
        rule.setContent { UpdateDialog(updater, state) }
        rule.onNodeWithText("Update now").assertExists()
        rule.onNodeWithText("Later").assertExists()

        // A Downloading fraction of 0.4 is shown as the text 40%.
        state = offered.copy(phase = UpdatePhase.Downloading(0.4f))
        rule.onNodeWithText("40%").assertExists()

        state = offered.copy(phase = UpdatePhase.ReadyToInstall)
        rule.onNodeWithText("Install").assertExists()
    }
}
