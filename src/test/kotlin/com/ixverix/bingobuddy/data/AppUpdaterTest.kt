/*
 * Tests AppUpdater against StandIns: version comparison, a full check, download and install run, a
 * check that finds no release, and refusal of an APK that is not newer. Each updater test nulls
 * the private static instance field by reflection before calling AppUpdater.get. Progress is then
 * read from updater.state, either polled or awaited as a flow.
 */
package com.ixverix.bingobuddy.data

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.ixverix.bingobuddy.awaitValue
import com.ixverix.bingobuddy.stubs.StandIns
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J7: a newer release is offered, downloaded, checked (same package, newer) and handed to the installer. */
@RunWith(RobolectricTestRunner::class)
class AppUpdaterTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun compareVersionsBySegments() {
        // Segments compare as numbers: 10 beats 9, even though "1.10" sorts below "1.9" as text.
        assertEquals(1, compareVersions("1.10", "1.9"))
        assertEquals(-1, compareVersions("1.52", "1.53"))
        // A missing segment counts as zero, and the next case requires the leading space and the
        // -beta suffix to be ignored.
        assertEquals(0, compareVersions("1.2", "1.2.0"))
        assertEquals(0, compareVersions(" 2.0-beta", "2"))
    }

    /** A fresh updater that knows of release 1.53 and finds [apk] already downloaded for it. */
    private fun updaterWithDownload(apk: File): AppUpdater {
        AppUpdater::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val info = UpdateInfo(versionName = "1.53")
        // commit() writes synchronously, so the cached offer for 1.53 is stored before the updater
        // is built, and the APK is placed at the cache path named after that version.
        context.getSharedPreferences("bingo_buddy_updates", Context.MODE_PRIVATE).edit()
            .putString("latest", Json.encodeToString(UpdateInfo.serializer(), info)).commit()
        apk.copyTo(File(context.cacheDir, "updates/bingo-buddy-1.53.apk"), overwrite = true)
        return AppUpdater.get(context)
    }

    private fun freshUpdater(): AppUpdater {
        StandIns.start()
        AppUpdater::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return AppUpdater.get(context)
    }

    @Test
    fun checkOffersTheNewerReleaseThenDownloadsAndInstallsIt() {
        val updater = freshUpdater()
        updater.check(manual = true)
        val offered = awaitValue("the offer") { updater.state.value.takeIf { it.phase == UpdatePhase.Available } }
        assertTrue(offered.updateAvailable && offered.showDialog)
        updater.startUpdate()
        // Install permission is not granted yet, so startUpdate must stop at NeedsPermission;
        // granting it and calling onResume should then start the installer.
        awaitValue("the permission") { updater.state.value.phase.takeIf { it == UpdatePhase.NeedsPermission } }

        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        updater.onResume()
        val intent = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals(UpdatePhase.ReadyToInstall, updater.state.value.phase)
    }

    @Test
    fun checkThatReachesNoReleaseSaysOffline() {
        // The update server answers no release while it has no APK to offer.
        val apk = File("target/update/app-update.apk")
        // check fails the test if the APK is missing, and the finally block moves it back whether
        // or not the assertions pass.
        val aside = File("target/update/app-update.apk.aside")
        check(apk.renameTo(aside))
        try {
            val updater = freshUpdater()
            updater.check(manual = true)
            val failed = awaitValue("the failure") { updater.state.value.phase as? UpdatePhase.Failed }
            assertEquals(AppUpdater.OFFLINE_MESSAGE, failed.message)
        } finally {
            aside.renameTo(apk)
        }
    }

    @Test
    fun buildThatIsNotNewerIsRefused() {
        // The app's own resources: same package, same version as the one installed.
        val updater = updaterWithDownload(File("target/resources.ap_"))
        // Awaits the state flow instead of polling; withTimeout fails the test after ten seconds
        // if no Failed phase arrives, and the expected message is DOWNLOAD_MESSAGE.
        updater.startUpdate()
        val failed = runBlocking { withTimeout(10_000) { updater.state.first { it.phase is UpdatePhase.Failed } } }
        assertTrue(failed.phase == UpdatePhase.Failed(AppUpdater.DOWNLOAD_MESSAGE))
    }
}
