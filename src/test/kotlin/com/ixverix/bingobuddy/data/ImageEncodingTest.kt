/*
 * Saves a 1200 by 800 red PNG to the cache directory and decodes it through ImageEncoding with a
 * 600 pixel limit, checking that the 3:2 shape is kept. It then decodes the base64 upload string,
 * checks that it starts with the JPEG start-of-image bytes, and checks that it decodes back to the
 * same size.
 */
package com.ixverix.bingobuddy.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J16: a picked photo is decoded, capped to the max edge and sent as plain JPEG base64. */
@RunWith(RobolectricTestRunner::class)
class ImageEncodingTest {
    @Test
    fun photoIsScaledToTheMaxEdgeAndEncodedAsJpeg() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val photo = File(context.cacheDir, "photo.png")
        val source = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        photo.outputStream().use { source.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // A cap of 600 on the longer edge halves 1200x800, giving 600x400.
        val decoded = ImageEncoding.decodeUri(context, Uri.fromFile(photo), 600)!!
        assertEquals(600 to 400, decoded.width to decoded.height)

        val jpeg = Base64.decode(ImageEncoding.toUploadBase64(decoded), Base64.DEFAULT)
        // and(0xFF) turns the signed Kotlin bytes into 0..255 so they can be compared with 0xFF
        // and 0xD8.
        assertEquals(0xFF to 0xD8, jpeg[0].toInt().and(0xFF) to jpeg[1].toInt().and(0xFF))
        val back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertEquals(600 to 400, back.width to back.height)
    }
}
