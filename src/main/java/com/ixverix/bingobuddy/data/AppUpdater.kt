/*
 * Checks a remote endpoint for a newer APK, downloads it into the app cache, checks that it is a
 * real newer build of this package, and opens the system installer. All progress lives in one
 * StateFlow of UpdateState: each public method reads the current phase to decide whether to act,
 * then writes the next phase, while network and file work runs on an IO-backed supervisor scope.
 * The last fetched UpdateInfo and the time of the last successful check are kept in
 * SharedPreferences, so a cached required update can show at startup and scheduled checks are
 * spaced 20 hours apart. get returns one process-wide instance so every caller shares that state,
 * and compareVersions ranks version names by their numeric segments.
 */
package com.ixverix.bingobuddy.data

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import com.ixverix.bingobuddy.util.Analytics
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json

/**
 * In-app updates for the sideloaded APK: check the backend, download in place,
 * and hand the file to the system installer. Optional updates can be dismissed
 * with "Later"; required ones cannot.
 *
 * Singleton so every caller shares the same download state.
 */
class AppUpdater private constructor(context: Context) {

    /**
     * Holds the application context, not the caller's, because the singleton outlives any
     * activity.
     */
    private val app = context.applicationContext
    private val prefs = app.getSharedPreferences("bingo_buddy_updates", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * SupervisorJob keeps one failing child from cancelling the scope, so later checks and
     * downloads can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var downloadJob: Job? = null

    /**
     * Built synchronously when the instance is created, from prefs and installed package info.
     */
    private val _state = MutableStateFlow(initialState())
    internal val state: StateFlow<UpdateState> = _state.asStateFlow()

    private fun initialState(): UpdateState {
        val pkg = currentPackage()
        // A cached JSON value that no longer decodes is treated as having no cached update, not as
        // an error.
        val cached = prefs.getString(KEY_LATEST, null)?.let {
            runCatching { json.decodeFromString<UpdateInfo>(it) }.getOrNull()
        }
        // If package info can't be read, the installed version falls back to code 0 and an empty
        // name.
        val initial = UpdateState(
            currentVersionCode = pkg?.let { PackageInfoCompat.getLongVersionCode(it) } ?: 0,
            currentVersionName = pkg?.versionName.orEmpty(),
            latest = cached,
        )
        // A cached required update shows immediately, before any network check.
        return if (initial.required) initial.copy(
            phase = UpdatePhase.Available,
            showDialog = true,
        ) else initial
    }

    /** Startup call: prune stale downloads, then check if the 20h window has passed. */
    fun checkIfDue() {
        // Pruning runs in the background whether or not a check is due.
        scope.launch { cleanOldDownloads() }
        // A missing timestamp reads as 0, so the first launch always checks; a check 5 hours ago
        // gives a difference below 72,000,000 ms and returns early.
        if (System.currentTimeMillis() - prefs.getLong(KEY_LAST_CHECK, 0L) < CHECK_INTERVAL_MS) return
        check(manual = false)
    }

    /** Check the backend now. Manual checks show feedback; scheduled ones stay quiet. */
    fun check(manual: Boolean) {
        val phase = _state.value.phase
        // Skips overlapping requests and avoids overwriting a download's phase with check results.
        if (phase is UpdatePhase.Checking || phase is UpdatePhase.Downloading) return
        // Only manual checks show a spinner; scheduled checks leave the visible phase alone.
        if (manual) _state.update { it.copy(phase = UpdatePhase.Checking) }
        scope.launch {
            // On failure a manual check shows OFFLINE_MESSAGE and a scheduled one only logs; both
            // end the coroutine, so the last-check time is not advanced and the next startup tries
            // again.
            val info = runCatching { fetchLatest() }.getOrElse { error ->
                Log.w(TAG, "Update check failed", error)
                if (manual) _state.update {
                    it.copy(
                        phase = UpdatePhase.Failed(OFFLINE_MESSAGE),
                    )
                }
                null
            } ?: return@launch
            // Saved only after a successful fetch; apply writes in the background.
            prefs.edit()
                .putLong(KEY_LAST_CHECK, System.currentTimeMillis())
                .putString(KEY_LATEST, json.encodeToString(UpdateInfo.serializer(), info))
                .apply()
            _state.update { current ->
                val next = current.copy(latest = info)
                // An available update takes priority, so a manual check that finds one shows the
                // dialog, not UpToDate.
                when {
                    next.updateAvailable -> {
                        Analytics.track(
                            "update_offered",
                            mapOf("to" to info.versionName, "required" to next.required),
                        )
                        next.copy(phase = UpdatePhase.Available, showDialog = true)
                    }
                    manual -> next.copy(phase = UpdatePhase.UpToDate, showDialog = false)
                    else -> next.copy(phase = UpdatePhase.Idle, showDialog = false)
                }
            }
        }
    }

    /** Bring back the dialog for a known, not-yet-installed update. */
    fun showDialog() {
        // Only acts when the known latest release is an available update.
        if (_state.value.updateAvailable) {
            _state.update { current ->
                current.copy(
                    showDialog = true,
                    phase = if (current.phase is UpdatePhase.Failed ||
                        current.phase is UpdatePhase.UpToDate ||
                        current.phase is UpdatePhase.Idle
                    ) {
                        // Finished phases are reset: if the APK for the latest version is already
                        // cached the dialog offers installing, otherwise downloading; in-progress
                        // phases such as Downloading or NeedsPermission are kept.
                        val file = downloadedFile()
                        if (file?.exists() == true) UpdatePhase.ReadyToInstall else UpdatePhase.Available
                    } else current.phase,
                )
            }
        }
    }

    /** Optional updates only: hide the dialog. */
    fun later() {
        // Required updates cannot be dismissed, so the call is ignored for them.
        if (!_state.value.required) {
            Analytics.track("update_later")
            _state.update { it.copy(showDialog = false) }
        }
    }

    /** Start the download → install flow, reusing a valid finished download. */
    fun startUpdate() {
        val info = _state.value.latest ?: return
        // Repeated taps during a download are ignored.
        if (_state.value.phase is UpdatePhase.Downloading) return
        Analytics.track("update_started", mapOf("to" to info.versionName))
        val existing = downloadedFile()
        // A cached file that passes validation skips the network entirely.
        if (existing != null && isValidUpdate(existing)) {
            proceedToInstall()
            return
        }
        downloadJob = scope.launch {
            // Progress starts as null and stays null if the server sends no content length.
            _state.update { it.copy(phase = UpdatePhase.Downloading(progress = null)) }
            // Any failure, including HTTP errors, cancellation or a failed rename, becomes a null
            // file here.
            val file = runCatching { download(info) }.getOrElse { error ->
                Log.w(TAG, "Update download failed", error)
                null
            }
            if (file != null && isValidUpdate(file)) {
                proceedToInstall()
            } else {
                // An invalid file is removed so startUpdate and showDialog do not pick it up
                // again.
                file?.delete()
                Analytics.track("update_failed")
                _state.update {
                    it.copy(
                        phase = UpdatePhase.Failed(DOWNLOAD_MESSAGE),
                    )
                }
            }
        }
    }

    /** Opens the system "install unknown apps" grant screen for this app (API 26+). */
    fun openInstallPermissionSettings() {
        // Before API 26 there is no per-app grant screen, and canInstall already returns true
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val direct = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${app.packageName}"),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            app.startActivity(direct)
        } catch (_: ActivityNotFoundException) {
            app.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Call from the resume effect: a returning-from-settings permission grant resumes the install. */
    fun onResume() {
        // If the user came back without granting, the phase stays NeedsPermission.
        if (_state.value.phase == UpdatePhase.NeedsPermission && canInstall()) {
            proceedToInstall()
        }
    }

    /** (Re)open the system installer for the downloaded file. */
    fun install() {
        val file = downloadedFile() ?: return
        if (!canInstall()) {
            _state.update { it.copy(phase = UpdatePhase.NeedsPermission) }
            return
        }
        // FileProvider needs a provider declared under this authority; the content URI plus
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read a file in this app's private
        // cache.
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.updates", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, APK_MIME)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            Analytics.track("update_install_opened")
            app.startActivity(intent)
            // Set after launching, so the user can reopen the installer if they back out of it.
            _state.update { it.copy(phase = UpdatePhase.ReadyToInstall) }
        } catch (error: ActivityNotFoundException) {
            Log.w(TAG, "No installer", error)
            _state.update {
                it.copy(
                    phase = UpdatePhase.Failed(DOWNLOAD_MESSAGE),
                )
            }
        }
    }

    private fun proceedToInstall() {
        if (canInstall()) {
            _state.update { it.copy(phase = UpdatePhase.ReadyToInstall) }
            install()
        } else {
            _state.update { it.copy(phase = UpdatePhase.NeedsPermission) }
        }
    }

    /**
     * Before API 26, unknown-source installs were a device-wide setting, so no per-app check
     * applies.
     */
    private fun canInstall(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            app.packageManager.canRequestPackageInstalls()

    /**
     * Blocking network call, run only from the IO scope; non-2xx responses and JSON errors throw
     * and are handled by check.
     */
    private fun fetchLatest(): UpdateInfo {
        val connection = (URL("https://updates.example/app/latest").openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 10_000
            setRequestProperty("Cache-Control", "no-cache")
        }
        try {
            if (connection.responseCode !in 200..299) error("HTTP ${connection.responseCode}")
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            return json.decodeFromString<UpdateInfo>(body)
        } finally {
            connection.disconnect()
        }
    }

    private suspend fun download(info: UpdateInfo): File {
        val dir = File(app.cacheDir, "updates").apply { mkdirs() }
        val target = File(dir, fileName(info.versionName))
        // Bytes go to a .part file that is renamed only when complete, so downloadedFile never
        // sees a half-written APK under the final name.
        val part = File(dir, "${target.name}.part")
        // Follow up to 5 redirects manually.
        var url = URL(info.downloadUrl)
        var connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 30_000
            // Redirects are followed by hand because HttpURLConnection does not follow redirects
            // between protocols; this also caps their number.
            instanceFollowRedirects = false
        }
        var redirects = 0
        // Postfix increment allows 5 follow-ups; at a 6th 3xx the counter is 5, the loop stops,
        // and the 3xx response fails the 2xx check below, as does a 3xx without Location.
        while (connection.responseCode in 300..399 && redirects++ < 5) {
            val location = connection.getHeaderField("Location") ?: break
            connection.disconnect()
            // Resolves a relative Location against the current URL.
            url = URL(url, location)
            connection = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 30_000
                instanceFollowRedirects = false
            }
        }
        try {
            if (connection.responseCode !in 200..299) error("HTTP ${connection.responseCode}")
            // Is -1 when the length is unknown, which turns off progress updates.
            val total = connection.contentLengthLong
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var sofar = 0L
                    var lastReported = -1
                    while (true) {
                        // A blocking read ignores coroutine cancellation, so it is checked on
                        // every chunk.
                        if (!currentCoroutineContext().isActive) error("cancelled")
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        sofar += read
                        if (total > 0) {
                            // With total 10,000,000 and 2,560,000 read, percent is 25 and progress
                            // 0.25f; state changes only when the whole percent changes, at most
                            // 101 times.
                            val percent = (sofar * 100 / total).toInt()
                            if (percent != lastReported) {
                                lastReported = percent
                                _state.update { it.copy(phase = UpdatePhase.Downloading(percent / 100f)) }
                            }
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
        // Removes any old target first because File.renameTo can fail when the destination exists.
        target.delete()
        if (!part.renameTo(target)) error("rename failed")
        return target
    }

    /** Cheap sanity check before handing to the installer: parses, same package, strictly newer. */
    private fun isValidUpdate(file: File): Boolean {
        // Files under 1 KB are rejected before parsing.
        if (!file.exists() || file.length() < 1_024) return false
        // Returns null when the file does not parse as an APK.
        val archive = app.packageManager.getPackageArchiveInfo(file.path, 0) ?: return false
        val current = _state.value
        // Both the name and the code must be strictly higher: installed 1.4.0/14 against archive
        // 1.5.0/15 passes, while the same name with a higher code fails.
        return archive.packageName == app.packageName &&
            compareVersions(archive.versionName.orEmpty(), current.currentVersionName) > 0 &&
            PackageInfoCompat.getLongVersionCode(archive) > current.currentVersionCode
    }

    /**
     * Null when no latest release is known or its file is not on disk.
     */
    private fun downloadedFile(): File? =
        _state.value.latest?.let { File(File(app.cacheDir, "updates"), fileName(it.versionName)) }?.takeIf { it.exists() }

    /** Drops partial downloads and ones not newer than the installed version. */
    private fun cleanOldDownloads() {
        val version = _state.value.currentVersionName
        File(app.cacheDir, "updates").listFiles()?.forEach { file ->
            val name = file.name
            // For bingo-buddy-1.4.0.apk with 1.4.0 installed the comparison gives 0 and the file
            // is deleted; a name with no numeric segments compares as all zeros and also counts as
            // old.
            val isOld = name.removePrefix("bingo-buddy-").removeSuffix(".apk").let {
                compareVersions(it, version) <= 0
            }
            if (name.endsWith(".part") || isOld) {
                file.delete()
            }
        }
    }

    /**
     * Keeps only digits and dots, so 1.5.0-beta becomes 1.5.0 and no path separator can enter the
     * name.
     */
    private fun fileName(versionName: String) =
        "bingo-buddy-${versionName.filter { it.isDigit() || it == '.' }}.apk"

    private fun currentPackage(): PackageInfo? = runCatching {
        // API 33 and newer use the PackageInfoFlags overload; older versions use the int-flag one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.packageManager.getPackageInfo(app.packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            app.packageManager.getPackageInfo(app.packageName, 0)
        }
    }.getOrNull()

    companion object {
        private const val TAG = "AppUpdater"
        private const val KEY_LAST_CHECK = "last_check"
        private const val KEY_LATEST = "latest"
        private const val CHECK_INTERVAL_MS = 20 * 60 * 60 * 1000L // 20h
        private const val APK_MIME = "application/vnd.android.package-archive"

        const val DOWNLOAD_MESSAGE = "The download didn't finish. Try again, or get the new version from the download page."
        const val OFFLINE_MESSAGE = "Couldn't check for updates. Check your internet connection and try again."

        // The unlocked read is the fast path; the second check inside synchronized makes sure only
        // one instance is ever built, and @Volatile makes it visible across threads.
        @Volatile private var instance: AppUpdater? = null

        fun get(context: Context): AppUpdater =
            instance ?: synchronized(this) {
                instance ?: AppUpdater(context).also { instance = it }
            }
    }
}

/** Returns -1 if [left] < [right], 0 if equal, 1 if [left] > [right]. Compares
 *  dot-separated integer segments left-to-right, treating missing segments as 0.
 *  Non-numeric segments are dropped. */
fun compareVersions(left: String, right: String): Int {
    // 1.10 vs 1.9 gives segments [1,10] and [1,9], so the result is positive; 1.2 vs 1.2.0 gives
    // 0; in 1.2-beta.3 the middle segment is dropped, leaving [1,3].
    val l = left.trim().split('.').mapNotNull { it.toIntOrNull() }
    val r = right.trim().split('.').mapNotNull { it.toIntOrNull() }
    for (i in 0 until maxOf(l.size, r.size)) {
        val a = l.getOrElse(i) { 0 }
        val b = r.getOrElse(i) { 0 }
        if (a != b) return a.compareTo(b)
    }
    return 0
}
