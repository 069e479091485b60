/*
 * Stores a single PersistedState as JSON under one SharedPreferences key. save encodes and writes
 * it, and load decodes it back or falls back to defaults.
 */
package com.ixverix.bingobuddy.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kotlinx.serialization.json.Json

/** Loads and saves the persisted state as JSON in SharedPreferences. */
class BingoRepository(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("bingo_buddy", Context.MODE_PRIVATE)
    private val json = Json {
        // If the stored JSON has keys that PersistedState lacks, it still decodes instead of
        // failing.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun load(): PersistedState {
        val raw = prefs.getString(KEY, null) ?: return PersistedState()
        // Stored JSON that fails to decode is logged and replaced by a default PersistedState
        // instead of being thrown.
        return runCatching { json.decodeFromString(PersistedState.serializer(), raw) }
            .getOrElse {
                Log.w(TAG, "Could not restore saved state", it)
                PersistedState()
            }
    }

    fun save(state: PersistedState) {
        prefs.edit().putString(KEY, json.encodeToString(PersistedState.serializer(), state)).apply()
    }

    private companion object {
        const val TAG = "BingoRepository"
        const val KEY = "state_v1"
    }
}
