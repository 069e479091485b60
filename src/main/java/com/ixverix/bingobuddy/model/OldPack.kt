/*
 * Serializable scanned-pack record; a missing plan deserializes as an empty list.
 */
package com.ixverix.bingobuddy.model

import kotlinx.serialization.Serializable

@Serializable
data class OldPack(val id: String, val scannedAt: Long, val plan: List<PlannedGame> = emptyList())
