// Stand-in for ML Kit's on-device text recognition (com.google.mlkit:text-recognition), whose engine
// is Android-only native code: only the members the app calls (BackupCardReader). The recognizer
// hands the bitmap's pixels, as a PNG, to Debian's tesseract (`tesseract <png> stdout tsv`, package
// tesseract-ocr) and returns its blocks, lines and words with their boxes as a Text. Tesseract's TSV
// has no character boxes, so elements carry no symbols: the reader then splits a word's box evenly.
// The Task is the real one from play-services-tasks.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions): TextRecognizer = TesseractRecognizer
}

interface TextRecognizer {
    fun process(image: InputImage): Task<Text>
}

/** Recognized text: blocks of lines of words (elements), each with its box in image pixels. */
class Text(val textBlocks: List<TextBlock>) {
    class TextBlock(val lines: List<Line>)

    class Line(val elements: List<Element>)

    class Element(val text: String, val boundingBox: Rect?, val symbols: List<Symbol>)

    class Symbol(val text: String, val boundingBox: Rect?)
}

private object TesseractRecognizer : TextRecognizer {
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "tesseract").apply { isDaemon = true } }

    override fun process(image: InputImage): Task<Text> = Tasks.call(worker) { read(image.bitmap) }

    private fun read(bitmap: Bitmap): Text {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val process = ProcessBuilder("tesseract", png.path, "stdout", "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val rows = process.inputStream.bufferedReader().use { it.readLines() }
            if (process.waitFor() != 0) throw IOException("tesseract failed (${process.exitValue()})")
            return parse(rows)
        } finally {
            png.delete()
        }
    }

    /** TSV columns: level page block par line word left top width height conf text; level 5 is a word. */
    private fun parse(rows: List<String>): Text {
        val blocks = LinkedHashMap<String, LinkedHashMap<String, MutableList<Text.Element>>>()
        for (row in rows.drop(1)) {
            val f = row.split('\t')
            if (f.size < 12 || f[0] != "5" || f[11].isBlank()) continue
            val (left, top, width, height) = f.subList(6, 10).map(String::toInt)
            blocks.getOrPut("${f[1]}.${f[2]}") { LinkedHashMap() }.getOrPut("${f[3]}.${f[4]}") { mutableListOf() } +=
                Text.Element(f[11], Rect(left, top, left + width, top + height), emptyList())
        }
        return Text(blocks.values.map { lines -> Text.TextBlock(lines.values.map(Text::Line)) })
    }
}
