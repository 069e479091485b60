/*
 * Stand-in for the card reader (a vision model behind an HTTPS gateway), test code: reads the posted JPEG with
 * Debian's tesseract (TSV word boxes, once the card's ruled lines are taken out) and answers the chat-completions shape that CardScanService parses, with
 * the card's cells placed from the numbers' boxes. One card a photo.
 */
package com.ixverix.bingobuddy.stubs

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.math.roundToInt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object CardReaderGateway {

    private class Number(val value: Int, val x: Double, val y: Double)

    /**
     * [request]: the chat-completions body, its first message holding the prompt ("90-ball" asks for a 3x9
     * ticket, else a 75-ball 5x5 card) and the photo as a data:image/jpeg;base64 URL.
     */
    fun answer(request: String): String {
        val parts = Json.parseToJsonElement(request).jsonObject["messages"]!!.jsonArray[0].jsonObject["content"]!!.jsonArray
            .map { it.jsonObject }
        fun part(type: String) = parts.first { it["type"]?.jsonPrimitive?.content == type }
        val tambola = "90-ball" in part("text")["text"]!!.jsonPrimitive.content
        val url = part("image_url")["image_url"]!!.jsonObject["url"]!!.jsonPrimitive.content
        val (rows, cols) = if (tambola) 3 to 9 else 5 to 5
        val numbers = read(Base64.getDecoder().decode(url.substringAfter("base64,")), if (tambola) 90 else 75)
        // A card shows at least one line of five numbers; fewer is no card.
        val card = if (numbers.size < 5) """{"found": false, "cards": []}""" else buildJsonObject {
            put("found", true)
            putJsonArray("cards") {
                addJsonObject {
                    put("cells", JsonArray(place(numbers, rows, cols).map { row -> JsonArray(row.map(::JsonPrimitive)) }))
                    put("freeSpaceId", null as String?)
                    put("cornerId", null as String?)
                }
            }
        }.toString()
        return buildJsonObject {
            put("object", "chat.completion")
            putJsonArray("choices") {
                addJsonObject {
                    put("index", 0)
                    putJsonObject("message") { put("role", "assistant"); put("content", card) }
                    put("finish_reason", "stop")
                }
            }
        }.toString()
    }

    /** The numbers 1..[max] that tesseract reads, each at the centre of its digits in the word's box. */
    private fun read(jpeg: ByteArray, max: Int): List<Number> {
        val image = File.createTempFile("card", ".png")
        try {
            ImageIO.write(withoutLines(jpeg), "png", image)
            // As one block of text: in sparse mode tesseract drops lone digits.
            val process = ProcessBuilder("tesseract", image.path, "stdout", "--psm", "6", "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val words = process.inputStream.bufferedReader().readLines().map { it.split('\t') }
            check(process.waitFor() == 0) { "tesseract failed" }
            // level, page, block, paragraph, line, word, left, top, width, height, confidence, text
            return words.filter { it.size >= 12 && it[0] == "5" }.flatMap { w ->
                val (left, top, width, height) = w.subList(6, 10).map(String::toDouble)
                val text = w[11]
                // Grid lines can join numbers into one word ("42|59"): each run of digits is a number.
                Regex("\\d+").findAll(text).mapNotNull { run ->
                    val value = run.value.toInt()
                    val x = left + width * (run.range.first + run.range.last + 1) / 2 / text.length
                    if (value in 1..max) Number(value, x, top + height / 2) else null
                }.toList()
            }
        } finally {
            image.delete()
        }
    }

    /**
     * The photo in black and white less its ruled lines: dark runs longer than an eighth of the image across or
     * down, which tesseract would read into the numbers.
     */
    private fun withoutLines(jpeg: ByteArray): BufferedImage {
        val photo = ImageIO.read(ByteArrayInputStream(jpeg)) ?: throw IllegalArgumentException("not an image")
        val (w, h) = photo.width to photo.height
        val dark = Array(h) { y -> BooleanArray(w) { x -> photo.getRGB(x, y).let { (it shr 16 and 255) + (it shr 8 and 255) + (it and 255) < 384 } } }
        val line = Array(h) { BooleanArray(w) }
        fun runs(lines: Int, length: Int, at: (Int, Int) -> Boolean, mark: (Int, Int) -> Unit) {
            for (i in 0 until lines) {
                var start = 0
                for (j in 0..length) if (j == length || !at(i, j)) {
                    if (j - start > length / 8) for (k in start until j) mark(i, k)
                    start = j + 1
                }
            }
        }
        runs(h, w, { y, x -> dark[y][x] }) { y, x -> line[y][x] = true }
        runs(w, h, { x, y -> dark[y][x] }) { x, y -> line[y][x] = true }
        return BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY).apply {
            for (y in 0 until h) for (x in 0 until w) setRGB(x, y, if (dark[y][x] && !line[y][x]) 0 else 0xFFFFFF)
        }
    }

    /** Places each number in the rows x cols grid that the numbers' centres span; the 75-ball centre is free. */
    private fun place(numbers: List<Number>, rows: Int, cols: Int): List<List<Int>> {
        fun index(v: Double, all: List<Double>, n: Int): Int {
            val (lo, hi) = all.min() to all.max()
            return if (hi <= lo) 0 else ((v - lo) * (n - 1) / (hi - lo)).roundToInt()
        }
        val grid = List(rows) { MutableList(cols) { 0 } }
        val xs = numbers.map { it.x }
        val ys = numbers.map { it.y }
        for (n in numbers) {
            val row = grid[index(n.y, ys, rows)]
            val col = index(n.x, xs, cols)
            if (row[col] == 0) row[col] = n.value
        }
        if (rows == 5) grid[2][2] = 0
        return grid
    }
}
