/*
 * Describes a release; every field defaults to an empty string, so input missing any key still
 * decodes.
 */
package com.ixverix.bingobuddy.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateInfo(
    val versionName: String = "",
    val notes: String = "",
    val minVersionName: String = "",
    val downloadUrl: String = "",
    val pageUrl: String = "",
)
