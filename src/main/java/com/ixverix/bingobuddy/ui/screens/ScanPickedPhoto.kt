/*
 * Decodes the photo at a picked URI on the IO dispatcher. If decoding gives a bitmap, it passes
 * that bitmap to the view model's card scan with the selected ball type.
 */
package com.ixverix.bingobuddy.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ixverix.bingobuddy.data.ImageEncoding
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.ui.GameViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun scanPickedPhoto(
    viewModel: GameViewModel,
    context: Context,
    uri: Uri,
    type: MutableState<BallType>
) {
    // Decoding failures yield null and skip the scan.
    val processed: Bitmap? = withContext<Bitmap?>(Dispatchers.IO) {
        runCatching { ImageEncoding.decodeUri(context, uri, 3400) }.getOrNull()
    }
    if (processed is Bitmap) {
        // The ball type is read from the state only now, after decoding has finished.
        viewModel.scanCard(processed, type.value)
    }
}
