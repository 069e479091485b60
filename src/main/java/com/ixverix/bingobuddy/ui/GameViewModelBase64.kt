package com.ixverix.bingobuddy.ui

import android.graphics.Bitmap

import com.ixverix.bingobuddy.data.ImageEncoding

// Encodes a scanned card image for upload, using the encoder's default settings.
internal fun scanCardBase64(bitmap: Bitmap): String =
    ImageEncoding.toUploadBase64(bitmap)
