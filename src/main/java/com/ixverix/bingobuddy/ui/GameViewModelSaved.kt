package com.ixverix.bingobuddy.ui

import android.app.Application

import com.ixverix.bingobuddy.data.PersistedState

import java.io.File

/** Deletes the "bingo-ears" folder under the app's files dir (ignoring any failure), then loads the saved state. */
internal suspend fun GameViewModel.loadSaved(app: Application): PersistedState {
    // Any exception from the delete is caught, so the saved state always loads.
    runCatching { File(app.filesDir, "bingo-ears").deleteRecursively() }
    return repository.load()
}
