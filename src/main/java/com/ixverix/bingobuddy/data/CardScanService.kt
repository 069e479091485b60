/*
 * Turns a base64 JPEG of one or more bingo cards into ScannedCard grids by posting a
 * chat-completions style JSON request with the image embedded as a data URL, then pulling a JSON
 * object out of the model's text reply. scan builds the request and maps HTTP and network failures
 * to ScanException. parseGrids unwraps the reply envelope, finds the card list and hands each grid
 * to parseGrid and cellValue, which clamp values to the ball type's range. The only shared mutable
 * state is the process-wide quickUnsupported flag, which scan reads before each request and sets
 * after some rejected quick requests.
 */
package com.ixverix.bingobuddy.data

import android.util.Log
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.add

/**
 * Apart from the Json parser this class keeps no per-instance state, so one instance can serve
 * repeated scans; the quick-mode flag lives in the companion and is shared by all instances.
 */
class CardScanService {

    /**
     * Used only through parseToJsonElement, so replies are walked as generic trees rather than
     * decoded into classes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Reads every bingo card in a JPEG photo using a vision model with
     * gateway model fallback, and returns one ScannedCard per card found
     * (left-to-right, top-to-bottom). Throws ScanException on any failure
     * so the UI can show a specific message.
     *
     * @param quick when true, asks for a fast (low-reasoning) response with a
     *   shorter read timeout.
     */
    suspend fun scan(jpegBase64: String, type: BallType, quick: Boolean = false): List<ScannedCard> =
        withContext(Dispatchers.IO) {
            // useQuick drives both the reasoning_effort field and the shorter read timeout, so the
            // two always agree for a given request.
            val useQuick = quick && !quickUnsupported

            val body = buildJsonObject {
                put("model", MODEL)
                // Temperature 0 asks for the most repeatable reading of the same photo.
                put("temperature", 0)
                if (useQuick) put("reasoning_effort", "low")
                // Asks for a bare JSON reply, though parseGrids still tolerates text around the
                // JSON.
                putJsonObject("response_format") { put("type", "json_object") }
                putJsonObject("providerOptions") {
                    putJsonObject("gateway") {
                        // The fallback list is sent with every request, while MODEL is named as
                        // the primary.
                        putJsonArray("models") { FALLBACK_MODELS.forEach { add(it) } }
                    }
                }
                putJsonArray("messages") {
                    addJsonObject {
                        put("role", "user")
                        putJsonArray("content") {
                            addJsonObject {
                                put("type", "text")
                                // The prompt text comes before the image in the content array, and
                                // both sit inside one user message.
                                put("text", promptFor(type))
                            }
                            addJsonObject {
                                put("type", "image_url")
                                putJsonObject("image_url") {
                                    // The caller supplies only the base64 payload, and this prefix
                                    // labels it as JPEG, so the bytes must already be JPEG.
                                    put("url", "data:image/jpeg;base64,$jpegBase64")
                                }
                            }
                        }
                    }
                }
            }

            val connection = (URL(ENDPOINT).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 20_000
                // Read timeout is 45 s for quick requests and 90 s otherwise, and the connect
                // timeout is a fixed 20 s; running out of either time surfaces as
                // SocketTimeoutException below.
                readTimeout = if (useQuick) 45_000 else 90_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer YOUR_API_KEY")
            }

            try {
                // Writing the body sends the POST, and use closes the stream so that responseCode
                // can then read the reply.
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }

                // responseCode blocks until the status line arrives, so the read timeout already
                // applies here.
                val statusCode = connection.responseCode
                if (statusCode !in 200..299) {
                    // The error body is closed unread; only the status code shapes the message.
                    connection.errorStream?.close()
                    Log.w(TAG, "Card scan request failed with HTTP $statusCode (quick=$useQuick)")
                    // A client error on a quick request turns quick mode off
                    // for the rest of the process, so later requests use the
                    // plain path.
                    if (useQuick && statusCode in 400..422) quickUnsupported = true
                    // backupOk is false only for 413. Every other HTTP failure, timeout, network
                    // error and malformed envelope sets it true, while not-found results pass
                    // notFound instead.
                    throw ScanException(messageForStatus(statusCode), backupOk = statusCode != 413)
                }

                // The whole body is read as text before parsing; Kotlin's bufferedReader defaults
                // to UTF-8.
                val responseText = connection.inputStream.bufferedReader().use { it.readText() }
                parseGrids(responseText, type)
            } catch (e: ScanException) {
                // Caught first so the ScanExceptions raised above pass through unchanged instead
                // of reaching the broader handlers.
                throw e
            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException is an IOException, so this branch must come before the
                // general one to get the timeout message.
                throw ScanException("Reading the card took too long. Check your connection and try again.", backupOk = true)
            } catch (e: IOException) {
                Log.w(TAG, "Card scan network error", e)
                throw ScanException("Couldn't reach the card reader. Check your connection and try again.", backupOk = true)
            } finally {
                // Runs on success and on every failure path, releasing the connection.
                connection.disconnect()
            }
        }

    /**
     * Works in two stages. First it unwraps choices[0].message.content, read as a string or as an
     * array of text parts joined together. Then it cuts out the span from the first '{' to the
     * last '}' and parses that as the card payload. Any envelope problem, such as a missing key or
     * an empty choices array, becomes a retryable error, while a missing or unparseable payload
     * becomes not-found.
     */
    internal fun parseGrids(responseText: String, type: BallType): List<ScannedCard> {
        val content = runCatching {
            val root = json.parseToJsonElement(responseText).jsonObject
            val choice = root["choices"]!!.jsonArray[0].jsonObject
            val message = choice["message"]!!.jsonObject
            val rawContent = message["content"]
            // Content that is neither a string nor an array, or is JSON null, yields an empty
            // string, which then fails the brace search and is reported as not-found.
            when (rawContent) {
                is JsonPrimitive -> rawContent.contentOrNull ?: ""
                is JsonArray -> rawContent.joinToString("") { part ->
                    (part as? JsonObject)?.get("text")?.jsonPrimitive?.contentOrNull ?: ""
                }
                else -> ""
            }
        }.getOrElse { throw ScanException("The card reader sent back something unexpected. Please try again.", backupOk = true) }

        // Trimming to the outermost braces drops prose or code fences around the JSON; for
        // "```json {...} ```" only the braced part is kept.
        val start = content.indexOf('{')
        val end = content.lastIndexOf('}')
        if (start < 0 || end <= start) throw ScanException(NOT_FOUND, notFound = true)
        val payloadText = content.substring(start, end + 1)

        val payload = runCatching { json.parseToJsonElement(payloadText).jsonObject }
            .getOrElse { throw ScanException(NOT_FOUND, notFound = true) }
        // A missing or non-boolean "found" counts as true, so only an explicit false stops here.
        val found = payload["found"]?.jsonPrimitive?.booleanOrNull ?: true
        if (!found) {
            throw ScanException(NOT_FOUND, notFound = true)
        }

        // A "cards" value that isn't an array counts as absent, and non-object entries inside it
        // are skipped.
        val cardsNode = payload["cards"] as? JsonArray
        val cardObjects: List<JsonObject> = if (cardsNode != null) {
            cardsNode.filterIsInstance<JsonObject>()
        } else {
            listOf(payload) // no "cards" array: treat the reply itself as a single card
        }

        // Only the first MAX_CARDS objects are considered, before any are dropped as unreadable,
        // so a reply with seven entries whose first is blank yields at most five cards.
        val scanned = cardObjects.take(MAX_CARDS).mapNotNull { obj ->
            val cells = obj["cells"] as? JsonArray ?: return@mapNotNull null
            // Double-action second row: only trust it when it has a credible
            // number of readable squares for this card type, otherwise drop it
            // and fall back to a single-number card.
            val cellsBNode = obj["cellsB"] as? JsonArray
            // For B75 a lower grid with 7 non-zero values is thrown away, since 8 are needed, and
            // the card keeps only cells; with 8 the lower grid is kept.
            val cellsB: List<Int>? = cellsBNode?.let { node ->
                val parsed = parseGrid(node, type)
                val readable = parsed.count { it > 0 }
                if (readable >= MIN_READABLE.getValue(type)) parsed else null
            }
            // After construction, cards whose main grid has fewer than MIN_READABLE non-zero
            // squares are removed; a B90 ticket with 4 readable numbers is dropped. The zeroed B75
            // centre never counts toward the total.
            ScannedCard(
                cells = parseGrid(cells, type),
                freeSpaceId = idValue(obj["freeSpaceId"]),
                cornerId = idValue(obj["cornerId"]),
                cellsB = cellsB,
            )
        }.filter { it.cells.count { v -> v > 0 } >= MIN_READABLE[type]!! }

        // Reached when every candidate lacked cells or was too sparse, which is reported the same
        // way as no card at all.
        if (scanned.isEmpty()) throw ScanException(NOT_FOUND, notFound = true)
        return scanned
    }

    /**
     * Normalises a printed ID to letters, digits and hyphens (at most 12
     * characters), or null when absent, "null" or without any digit.
     */
    private fun idValue(node: JsonElement?): String? {
        // Numbers and strings both arrive as primitives, so a numeric ID 42 reads as "42", and
        // JSON null becomes an empty string.
        val raw = (node as? JsonPrimitive)?.contentOrNull?.trim().orEmpty()
        if (raw.isEmpty() || raw.equals("null", ignoreCase = true)) return null
        // All characters other than letters, digits and hyphens are removed before truncation, so
        // "No. 00123" becomes "No00123".
        val digits = raw.filter { it.isLetterOrDigit() || it == '-' }
        val cleaned = digits.take(12)
        // The digit check runs on the truncated text, so a value whose digits all fall after the
        // 12th kept character returns null.
        return if (cleaned.any { it.isDigit() }) cleaned else null
    }

    /**
     * Missing rows, non-array rows and short rows leave zeros, and extra rows or columns are
     * ignored. Values land at index r * cols + c in a list of cellCount entries, so on a 9-column
     * ticket row 1, column 2 goes to index 11.
     */
    private fun parseGrid(array: JsonArray, type: BallType): List<Int> {
        val cols = type.cols
        val rows = type.rows
        val cellCount = type.cellCount
        val out = MutableList(cellCount) { 0 }
        array.take(rows).forEachIndexed { r, rowNode ->
            val row = rowNode as? JsonArray ?: return@forEachIndexed
            row.take(cols).forEachIndexed { c, valueNode ->
                out[r * cols + c] = cellValue(valueNode, type)
            }
        }
        // Enforce free centre (index 12 of the 5x5 grid) for 75-ball.
        if (type == BallType.B75) out[BingoCard.FREE_INDEX] = 0
        return out
    }

    /**
     * Accepts JSON numbers and numeric strings such as " 17 ". Anything else, including decimals
     * like 1.5 and values below 1 or above type.maxNumber, maps to 0, the unreadable marker.
     */
    private fun cellValue(node: JsonElement, type: BallType): Int {
        val prim = node as? JsonPrimitive ?: return 0
        val value = prim.intOrNull
            ?: prim.contentOrNull?.trim()?.toIntOrNull()
            ?: 0
        return if (value in 1..type.maxNumber) value else 0
    }

    /**
     * The JSON shape described here (cards, cells, cellsB, freeSpaceId, cornerId, found) is
     * exactly what parseGrids reads, so renaming a field on one side needs the same change on the
     * other. The prompt's limit of 6 repeats MAX_CARDS as literal text.
     */
    internal fun promptFor(type: BallType): String = when (type) {
        BallType.B75 -> """
            You are reading a photo that may contain one or more 75-ball bingo cards. Each card is 5 columns headed B I N G O and 5 rows.
            Column B holds 1-15, I holds 16-30, N holds 31-45, G holds 46-60, O holds 61-75.
            Read EVERY fully visible card in the photo, up to 6, ordered left to right then top to bottom.
            Return ONLY JSON in this exact shape: {"found": true, "cards": [{"cells": [[row1 five ints], [row2], [row3], [row4], [row5]], "freeSpaceId": "string or null", "cornerId": "string or null"}, ...]}
            Rows go top to bottom, values left to right. Use 0 for the FREE centre square and for any square you cannot read.
            Many cards have a small printed serial / identification number. "freeSpaceId" is the number printed inside the FREE centre square (not the word FREE). "cornerId" is the small ID number printed at the card's BOTTOM-RIGHT corner, just outside the grid below or beside the bottom square of the O column. It is NOT one of the 25 bingo squares (it is usually smaller print and may be longer than 2 digits). If nothing is printed bottom-right but a similar small serial appears in another corner, use that. Copy them exactly as printed, digits only (keep leading zeros). The two IDs are often the same number. Use null if there is none or you cannot read it.
            Some cards are DOUBLE ACTION: every square shows two numbers, one above the other. For a double action card, also return "cellsB" in exactly the same shape as "cells" (five rows of five ints) holding the LOWER number of each square, with the same rules (0 for the FREE centre and unreadable squares). Only include "cellsB" when the card really has two numbers per square; for ordinary cards leave it out.
            One entry per card, in the same order they appear in the photo.
            If no bingo card is visible, return {"found": false, "cards": []}.
        """.trimIndent()
        BallType.B90 -> """
            You are reading a photo that may contain one or more 90-ball bingo tickets. Each ticket is 3 rows by 9 columns, each row has 5 numbers and 4 blank squares.
            Column 1 holds 1-9, column 2 holds 10-19, and so on up to column 9 which holds 80-90.
            Read EVERY fully visible ticket in the photo, up to 6, ordered left to right then top to bottom.
            Return ONLY JSON in this exact shape: {"found": true, "cards": [{"cells": [[row1 nine ints], [row2 nine ints], [row3 nine ints]], "freeSpaceId": null, "cornerId": "string or null"}, ...]}
            Use 0 for blank squares and for any square you cannot read.
            "cornerId" is the small serial / identification number printed at the ticket's bottom-right corner, outside the grid (if none is there, use a similar serial from another corner). It is NOT one of the ticket's numbers. Copy it exactly, digits only (keep leading zeros), or null if there is none.
            One entry per ticket, in the same order they appear in the photo.
            If no bingo ticket is visible, return {"found": false, "cards": []}.
        """.trimIndent()
    }

    /**
     * 402, 401/403, 413 and 429 are matched before the 5xx range, and any other status, including
     * unlisted 4xx codes, gets the generic message.
     */
    internal fun messageForStatus(code: Int): String = when {
        code == 402 -> "The card reader is out of credits right now."
        code == 401 || code == 403 -> "The card reader isn't set up for this app yet."
        code == 413 -> "That photo is too large to read. Try again a little further away."
        code == 429 -> "The card reader is busy. Give it a moment and try again."
        code in 500..599 -> "The card reader is having trouble. Please try again."
        else -> "Couldn't read the card. Please try again."
    }

    companion object {
        private const val TAG = "CardScanService"

        private const val ENDPOINT = "https://toolkit.ixverix.com/v2/vercel/v1/chat/completions"

        // Primary vision model.
        private const val MODEL = "google/gemini-3.8-flash"

        /**
         * Models the gateway tries, in order, if the primary model fails.
         */
        private val FALLBACK_MODELS = listOf("google/gemini-3.5-flash", "google/gemini-3-flash")

        /**
         * The most cards read from a single photo.
         */
        const val MAX_CARDS = 6

        // Minimum number of readable (non-zero) squares for a grid to count.
        private val MIN_READABLE = mapOf(BallType.B75 to 8, BallType.B90 to 5)

        /**
         * Shared text for every not-found outcome in parseGrids, always thrown with notFound =
         * true.
         */
        private const val NOT_FOUND = "Couldn't find a bingo card in that photo. Fit the whole card inside the frame and try again."

        /**
         * True once a quick request has been rejected with a client error in
         * this process. Lets us permanently fall back to the plain request so
         * quick mode never turns into a guaranteed failure.
         */
        @Volatile
        private var quickUnsupported = false
    }
}
