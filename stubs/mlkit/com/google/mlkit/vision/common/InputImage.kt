// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common), part of the text-recognition
// replacement in text/TextRecognition.kt: only the member the app calls.
package com.google.mlkit.vision.common

import android.graphics.Bitmap
import android.graphics.Matrix

class InputImage private constructor(val bitmap: Bitmap) {
    companion object {
        /** The image to read; [rotationDegrees] turns it upright first, as ML Kit does. */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage = InputImage(
            if (rotationDegrees % 360 == 0) bitmap
            else Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height,
                Matrix().apply { postRotate(rotationDegrees.toFloat()) }, true,
            ),
        )
    }
}
