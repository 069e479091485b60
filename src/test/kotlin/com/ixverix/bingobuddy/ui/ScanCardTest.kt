package com.ixverix.bingobuddy.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.test.core.app.ApplicationProvider
import com.ixverix.bingobuddy.awaitValue
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.stubs.StandIns
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J16: a photo of a card is read by the card reader (its stand-in), or by the backup reader when the reader fails. */
@RunWith(RobolectricTestRunner::class)
class ScanCardTest {
    private lateinit var vm: GameViewModel

    @Before
    fun startApp() {
        StandIns.start()
        vm = GameViewModel(ApplicationProvider.getApplicationContext())
    }

    /** Scans the card photo as ScanScreen does and waits for the saved result. */
    private fun scan(): ScanStatus.Done {
        vm.scanCard(cardPhoto(), BallType.B75)
        val status = awaitValue("the scan", 60) { vm.uiState.value.scanStatus.takeIf { it is ScanStatus.Done || it is ScanStatus.Failed } }
        return status as? ScanStatus.Done ?: throw AssertionError("scan failed: $status")
    }

    private fun savedCells(id: String) = vm.uiState.value.cards.single { it.id == id }.cells

    @Test
    fun scanSavesTheCardAndASecondScanIsADuplicate() {
        val done = scan()
        assertFalse(done.usedBackup)
        assertEquals(CARD, savedCells(done.cardIds.single()))

        val again = scan()
        assertEquals(done.cardIds, again.duplicateIds)
        assertEquals(1, vm.uiState.value.cards.size)
    }

    @Test
    fun aReaderFailureFallsBackToTheBackupReader() {
        StandIns.failNextScan()
        val done = scan()
        assertTrue(done.usedBackup)
        assertEquals(CARD, savedCells(done.cardIds.single()))
    }

    internal companion object {
        /**
         * The card, row by row: columns B I N G O hold 1-15, 16-30, 31-45, 46-60, 61-75; 0 is the FREE centre. Two digits
         * each: tesseract's page layout, which the ML Kit stand-in uses, drops lone digits beside big numbers.
         */
        val CARD = listOf(
            10, 18, 35, 48, 62,
            12, 21, 39, 50, 66,
            13, 24, 0, 53, 69,
            14, 27, 42, 57, 72,
            15, 30, 45, 60, 75,
        )

        /**
         * A photo of [CARD] drawn with java.awt: thin ruled lines (thick ones hide the whole grid from tesseract's page
         * layout) and black numbers a good third of the cell high (the backup reader links rows at most four digit
         * heights apart), decoded from PNG.
         */
        fun cardPhoto(): Bitmap {
            val cell = 150
            val margin = 60
            val image = BufferedImage(5 * cell + 2 * margin, 5 * cell + 2 * margin, BufferedImage.TYPE_INT_RGB)
            with(image.createGraphics()) {
                setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
                color = Color.WHITE
                fillRect(0, 0, image.width, image.height)
                color = Color.DARK_GRAY
                stroke = BasicStroke(2f)
                for (i in 0..5) {
                    drawLine(margin + i * cell, margin, margin + i * cell, margin + 5 * cell)
                    drawLine(margin, margin + i * cell, margin + 5 * cell, margin + i * cell)
                }
                color = Color.BLACK
                CARD.forEachIndexed { i, n ->
                    val text = if (n == 0) "FREE" else n.toString()
                    font = Font("DejaVu Sans", Font.BOLD, if (n == 0) 32 else 56)
                    val x = margin + i % 5 * cell + (cell - fontMetrics.stringWidth(text)) / 2
                    val y = margin + i / 5 * cell + (cell + fontMetrics.ascent - fontMetrics.descent) / 2
                    drawString(text, x, y)
                }
                dispose()
            }
            val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
            return BitmapFactory.decodeByteArray(png, 0, png.size)
        }
    }
}
