package com.ixverix.bingobuddy.data

/**
 * Everything the UI needs to know about the installed version, the latest release and the update flow.
 */
internal data class UpdateState(
    /** The versionCode of the APK that is actually installed on the device. */
    val currentVersionCode: Long = 0,
    /** The versionName of the APK that is actually installed on the device. */
    val currentVersionName: String = "",
    /** The latest release we know about. */
    val latest: UpdateInfo? = null,
    /** Where the update flow currently stands. */
    val phase: UpdatePhase = UpdatePhase.Idle,
    /** Whether the "update available" dialog is currently showing. */
    val showDialog: Boolean = false,
) {
    /** A release is published and it names a newer version than what's installed. */
    val updateAvailable: Boolean
        get() {
            val info = latest ?: return false
            // A release missing its download URL or version name never counts as available,
            // whatever its version.
            if (info.downloadUrl.isBlank() || info.versionName.isBlank()) return false
            return compareVersions(info.versionName, currentVersionName) > 0
        }

    /**
     * An update is available AND the installed version is older than the release's `minVersionName`.
     */
    val required: Boolean
        get() {
            // So required is never true unless updateAvailable is.
            if (!updateAvailable) return false
            val minimum = latest?.minVersionName
            // Without a minimum version set, no release is ever required.
            if (minimum.isNullOrBlank()) return false
            return compareVersions(currentVersionName, minimum ?: "") < 0
        }
}
