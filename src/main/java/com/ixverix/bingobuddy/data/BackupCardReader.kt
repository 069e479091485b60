package com.ixverix.bingobuddy.data

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Fallback reader that finds bingo card numbers in a photo with on-device text recognition. The
 * photo is read several times (plain, contrast-stretched, zoomed tiles and per-card second looks),
 * the readings are merged and snapped onto card grids, and blank 75-ball squares get one more try
 * from a mosaic of close-ups. Only numbers that were actually read are filled in.
 */
class BackupCardReader {

    private val recognizer: TextRecognizer by lazy {
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    suspend fun read(bitmap: Bitmap, type: BallType): List<ScannedCard> = withContext(Dispatchers.Default) {
        val started = SystemClock.elapsedRealtime()
        val image = ImageEncoding.scaleDown(software(bitmap), MAX_EDGE)

        val full = Pass(0, 0, 1f, image.width, image.height)
        val passes = mutableListOf<PassRead>()
        // Running out of memory on a large photo doesn't abort the scan: the zoomed passes are
        // skipped and the reads gathered so far are used.
        var lowMemory = false
        // The plain pass runs outside the memory guard, so running out of memory here ends the
        // scan.
        readPass(image, full, type, enhance = false, passes.size)?.let { passes += it }
        try {
            readPass(image, full, type, enhance = true, passes.size)?.let { passes += it }
            for (tile in tiles(image.width, image.height)) {
                // `passes.size` is the next pass id. A failed pass adds nothing, so ids stay
                // distinct among stored reads.
                readPass(image, tile, type, enhance = true, passes.size)?.let { passes += it }
            }
        } catch (out: OutOfMemoryError) {
            Log.w(TAG, "Skipping zoomed passes (low memory)")
            lowMemory = true
        }
        if (passes.isEmpty()) throw ScanException(FAILED)

        var built = assemble(passes, type)

        // Cards still missing numbers get a zoomed second look, at most MAX_SECOND_LOOKS of them.
        // Skipped after a memory shortfall.
        val expected = numbersPerCard(type)
        // Cards are sorted by fewest numbers first, so the emptiest get the limited second looks.
        val needy = if (lowMemory) emptyList()
            else built.filter { it.filled < expected }.sortedBy { it.filled }.take(MAX_SECOND_LOOKS)
        if (needy.isNotEmpty()) {
            try {
                for (card in needy) {
                    val look = lookPass(card, image.width, image.height) ?: continue
                    readPass(image, look, type, enhance = true, passes.size)?.let { passes += it }
                }
            } catch (out: OutOfMemoryError) {
                // Keep whatever second looks already ran.
                Log.w(TAG, "Stopping second looks (low memory)")
            }
            val replayed = assemble(passes, type)
            // Only keep the recount if it didn't lose cards or numbers.
            if (replayed.size >= built.size && replayed.sumOf(Built::filled) >= built.sumOf(Built::filled)) {
                built = replayed
            }
        }

        // Squares every look missed are shown together in one mosaic and read again. Only done
        // for 75-ball cards, and skipped after a memory shortfall.
        val mosaic = if (type == BallType.B75 && !lowMemory) {
            // Fills squares of `built` in place and returns how many were filled.
            try { closeUps(image, built) } catch (out: OutOfMemoryError) { Log.w(TAG, "Skipping close-up reads (low memory)"); 0 }
        } else 0

        val engineReads = passes.size
        val seconds = needy.size
        val numbers = built.sumOf(Built::filled)
        Log.i(TAG, "Backup read: $engineReads passes ($seconds second looks, $mosaic close-up fills), $numbers numbers on ${built.size} cards in ${SystemClock.elapsedRealtime() - started}ms")

        if (built.isEmpty()) throw ScanException(FAILED)
        built.map(Built::toScanned)
    }

    private fun assemble(reads: List<PassRead>, type: BallType): List<Built> {
        val tokens = filterSmallPrint(merge(reads.flatMap(PassRead::tokens), type))
        val ids = mergeIds(reads.flatMap(PassRead::ids))
        return when (type) {
            BallType.B75 -> buildCards75(tokens, ids, reads.flatMap(PassRead::glyphs), type)
            BallType.B90 -> buildCards90(tokens, ids, type)
        }
    }

    private fun numbersPerCard(type: BallType): Int = when (type) {
        // One square per 75-ball card is free.
        BallType.B75 -> type.cellCount - 1
        BallType.B90 -> 15
    }

    /** ML Kit cannot read hardware bitmaps, so the photo is copied to a software one first. */
    private fun software(bitmap: Bitmap): Bitmap =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.config == Bitmap.Config.HARDWARE) {
            bitmap.copy(Bitmap.Config.ARGB_8888, false)!!
        } else {
            bitmap
        }

    // PASSES -----------------------------------------------------------------------------------

    private suspend fun readPass(image: Bitmap, pass: Pass, type: BallType, enhance: Boolean, id: Int): PassRead? {
        val crop = if (enhance) render(image, pass) else image
        return try {
            collect(recognize(crop), type, pass, id)
        } catch (e: Exception) {
            // Cancellation must propagate. Any other recognition error just drops this pass.
            if (e is CancellationException) throw e
            Log.w(TAG, "Recognition pass failed, continuing", e)
            null
        } finally {
            // Only crops made here are recycled. The shared photo is never recycled.
            if (crop !== image) crop.recycle()
        }
    }

    /**
     * A zoomed pass over one card's bounds. Edges that fall inside the photo are marked as cut so
     * digits sliced there aren't believed. Returns null for a card too small to look at.
     */
    private fun lookPass(card: Built, width: Int, height: Int): Pass? {
        val left = card.left.toInt().coerceIn(0, width - 1)
        val top = card.top.toInt().coerceIn(0, height - 1)
        val right = card.right.toInt().coerceIn(left + 1, width)
        val bottom = card.bottom.toInt().coerceIn(top + 1, height)
        val cropWidth = right - left
        val cropHeight = bottom - top
        // Crops are at least 1 px wide after coercion, but a card under 48 px is not worth a pass.
        if (cropWidth < 48 || cropHeight < 48) return null
        // Zoom brings the longer side toward 3200 px, between 1× and 2.2×.
        val zoom = (LOOK_EDGE.toFloat() / maxOf(cropWidth, cropHeight)).coerceIn(1f, LOOK_ZOOM)
        return Pass(
            left, top, zoom, cropWidth, cropHeight,
            cutLeft = left > 0, cutTop = top > 0,
            cutRight = right < width, cutBottom = bottom < height,
        )
    }

    /** Crops a region of the photo and re-renders it scaled up with normalised contrast. */
    private fun render(src: Bitmap, pass: Pass): Bitmap {
        val outWidth = (pass.width * pass.scale).toInt().coerceAtLeast(1)
        val outHeight = (pass.height * pass.scale).toInt().coerceAtLeast(1)
        val out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(
            src,
            Rect(pass.left, pass.top, pass.left + pass.width, pass.top + pass.height),
            Rect(0, 0, outWidth, outHeight),
            grayscale(src, pass),
        )
        return out
    }

    /** Greyscale with a linear stretch between the paper and ink levels, so faint prints survive. */
    private fun grayscale(src: Bitmap, pass: Pass): Paint {
        val (gain, offset) = stretch(src, pass)
        val red = 0.299f * gain
        val green = 0.587f * gain
        val blue = 0.114f * gain
        val matrix = ColorMatrix(
            floatArrayOf(
                red, green, blue, 0f, offset,
                red, green, blue, 0f, offset,
                red, green, blue, 0f, offset,
                0f, 0f, 0f, 1f, 0f,
            ),
        )
        return Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { colorFilter = ColorMatrixColorFilter(matrix) }
    }

    private fun stretch(src: Bitmap, pass: Pass): Pair<Float, Float> {
        val histogram = IntArray(256)
        var total = 0
        val stepX = (pass.width / HISTOGRAM_SAMPLES).coerceAtLeast(1)
        val stepY = (pass.height / HISTOGRAM_SAMPLES).coerceAtLeast(1)
        val row = IntArray(pass.width)
        var y = pass.top
        while (y < pass.top + pass.height) {
            src.getPixels(row, 0, pass.width, pass.left, y, pass.width, 1)
            var x = 0
            while (x < pass.width) {
                val pixel = row[x]
                // Luma with the same weights as the colour matrix, sampled on a grid of about 220
                // points per axis.
                val level = (((pixel shr 16) and 0xFF) * 299 + ((pixel shr 8) and 0xFF) * 587 +
                    (pixel and 0xFF) * 114) / 1000
                histogram[level.coerceIn(0, 255)]++
                total++
                x += stepX
            }
            y += stepY
        }
        if (total == 0) return 1f to 0f
        // The 1% and 98.5% levels stand in for ink and paper, ignoring a few outliers.
        val dark = percentile(histogram, total, 0.010f)
        val light = percentile(histogram, total, 0.985f)
        // A range under 40 levels would mostly amplify noise, so the image is left as it is.
        if (light - dark < MIN_RANGE) return 1f to 0f
        val gain = (255f / (light - dark)).coerceAtMost(MAX_GAIN)
        // Maps dark to 0 and light to 255. With dark 60 and light 200, gain is 255/140 ≈ 1.82 and
        // offset ≈ -109. The gain is capped at 4.
        return gain to -dark * gain
    }

    private fun percentile(histogram: IntArray, total: Int, fraction: Float): Int {
        val target = (total * fraction).toInt()
        var seen = 0
        for (value in histogram.indices) {
            seen += histogram[value]
            // Returns the first level whose running count exceeds the target. If it is never
            // passed, the result is 255.
            if (seen > target) return value
        }
        return 255
    }

    /** Overlapping 2×2 tiles covering the photo, cropped from the untouched original. */
    private fun tiles(width: Int, height: Int): List<Pass> {
        // Spans are 60% of each side, so neighbouring tiles overlap by 20%. A 3000 px width gives
        // 1800 px tiles at x 0 and 1200.
        val spanX = (width * TILE_FRACTION).toInt()
        val spanY = (height * TILE_FRACTION).toInt()
        if (spanX < 64 || spanY < 64) return emptyList()
        // Zoom brings the tile edge toward 3600 px, between 1× and 2.2×. An 1800 px span gives 2×.
        val zoom = (TILE_EDGE.toFloat() / maxOf(spanX, spanY)).coerceIn(1f, TILE_ZOOM)
        val capX = width - spanX
        val capY = height - spanY
        return listOf(0 to 0, capX to 0, 0 to capY, capX to capY).map { (x, y) ->
            Pass(x, y, zoom, spanX, spanY, cutLeft = x > 0, cutTop = y > 0,
                cutRight = x + spanX < width, cutBottom = y + spanY < height)
        }
    }

    // ASSEMBLY ---------------------------------------------------------------------------------

    /** Joins readings of the same spot from different passes into one token, by majority value. */
    private fun merge(all: List<Token>, type: BallType): List<Token> {
        if (all.isEmpty()) return all
        val groups = mutableListOf<MutableList<Token>>()
        // Tallest readings come first, so each group's first token is its tallest. Membership is
        // tested against that token only.
        for (token in all.sortedByDescending(Token::h)) {
            val group = groups.firstOrNull {
                val first = it.first()
                val size = max(first.h, token.h)
                // A reading joins the group if it lies within 0.6 heights across and 0.45 heights
                // down of the first token.
                abs(first.x - token.x) < 0.6f * size && abs(first.y - token.y) < size * 0.45f
            }
            if (group != null) group += token else groups += mutableListOf(token)
        }
        return groups.map { group ->
            // The value read most often wins; ties go to the reading with the tallest glyphs.
            val best = group.groupBy(Token::value).values.maxWith(
                compareBy<List<Token>>({ it.size }, { votes -> votes.maxOf(Token::h) }),
            )
            // Position comes only from readings of the winning value. The column is recomputed
            // from that value.
            val value = best.first().value
            Token(
                value,
                best.map(Token::x).average().toFloat(),
                best.map(Token::y).average().toFloat(),
                best.maxOf(Token::h),
                columnOf(value, type),
            )
        }
    }

    /** Keeps one card-id reading per position. */
    private fun mergeIds(all: List<IdToken>): List<IdToken> {
        val kept = mutableListOf<IdToken>()
        // Longer texts come first, so the fullest reading of an id survives. Nearby shorter ones
        // are dropped by a 40×20 px window.
        for (token in all.sortedByDescending { it.text.length }) {
            if (kept.none { abs(it.x - token.x) < 40f && abs(it.y - token.y) < 20f }) kept += token
        }
        return kept
    }

    /** Drops numbers printed much smaller than the typical one. */
    private fun filterSmallPrint(tokens: List<Token>): List<Token> {
        if (tokens.isEmpty()) return tokens
        // Upper median height. With median 40, anything under 24 px is dropped.
        val typical = tokens.map(Token::h).sorted()[tokens.size / 2]
        return tokens.filter { it.h >= 0.6f * typical }
    }

    private suspend fun recognize(bitmap: Bitmap): Text = suspendCancellableCoroutine { continuation ->
        recognizer.process(InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener { continuation.resume(it) }
            .addOnFailureListener { continuation.resumeWithException(it) }
    }

    private fun collect(text: Text, type: BallType, pass: Pass, id: Int): PassRead {
        val tokens = mutableListOf<Token>()
        val ids = mutableListOf<IdToken>()
        val glyphs = mutableListOf<Glyph>()
        // Crop size in rendered pixels. The margin scales with it, so the cut test works in crop
        // coordinates.
        val cropWidth = pass.width * pass.scale
        val cropHeight = pass.height * pass.scale
        val margin = EDGE_MARGIN * pass.scale
        val cut = { box: Rect -> isCut(pass, margin, cropWidth, cropHeight, box) }
        for (block in text.textBlocks) {
            for (line in block.lines) {
                for (element in line.elements) {
                    val box = element.boundingBox ?: continue
                    // Single characters are kept as glyphs for filling blank squares later.
                    addGlyphs(element, pass, id, cut, glyphs)
                    if (isCut(pass, margin, cropWidth, cropHeight, box)) continue
                    val label = element.text.trim().trim('.', ',', ':', ';', '-', '|')
                    if (label.isEmpty() || !label.all(Char::isDigit)) continue
                    val center = box.exactCenterX()
                    val middle = box.exactCenterY()
                    // Maps a crop-space centre back to photo pixels. A tile at left 1360 with
                    // scale 2 and centre 400 gives x 1560.
                    val originX = pass.left + center / pass.scale
                    val originY = pass.top + middle / pass.scale
                    // Three or more digits are stored as an id, capped at 12 characters.
                    if (label.length >= 3) {
                        // A ball number has at most two digits, so a longer digit run is a card id.
                        ids += IdToken(label.take(12), originX, originY)
                        continue
                    }
                    val value = label.toIntOrNull() ?: continue
                    if (value !in 1..type.maxNumber) continue
                    // Height in photo pixels, at least 1. Later tolerances are multiples of it.
                    val height = (box.height() / pass.scale).coerceAtLeast(1f)
                    tokens += Token(value, originX, originY, height, columnOf(value, type))
                }
            }
        }
        return PassRead(tokens, ids, glyphs)
    }

    /**
     * Reports each character with its centre and height. Without symbol boxes, the element's box
     * is split evenly across its characters.
     */
    private fun forEachChar(element: Text.Element, action: (Char, Float, Float, Float, Rect) -> Unit) {
        val symbols = element.symbols
        if (symbols.isNotEmpty()) {
            for (symbol in symbols) {
                val box = symbol.boundingBox ?: continue
                val char = symbol.text.singleOrNull() ?: continue
                action(char, box.exactCenterX(), box.exactCenterY(), box.height().toFloat(), box)
            }
        } else {
            val box = element.boundingBox ?: return
            val text = element.text
            if (text.isEmpty()) return
            val step = box.width().toFloat() / text.length
            for (index in text.indices) {
                action(text[index], box.left + (index + 0.5f) * step, box.exactCenterY(), box.height().toFloat(), box)
            }
        }
    }

    private fun addGlyphs(element: Text.Element, pass: Pass, id: Int, isCut: (Rect) -> Boolean, out: MutableList<Glyph>) {
        forEachChar(element) { char, cx, cy, height, box ->
            // Only digit-like characters that weren't sliced off a crop edge are recorded.
            if (digitOf(char) != null && !isCut(box)) {
                out += Glyph(
                    char,
                    pass.left + cx / pass.scale,
                    pass.top + cy / pass.scale,
                    (height / pass.scale).coerceAtLeast(1f),
                    id,
                )
            }
        }
    }

    private fun digitOf(ch: Char): Char? {
        if (ch.isDigit()) return ch
        return LOOKALIKES[ch]
    }

    private fun columnOf(value: Int, type: BallType): Int = when (type) {
        // 75-ball: 1–15 map to column 0, 61–75 to column 4.
        BallType.B75 -> (value - 1) / 15
        // 90-ball: 1–9 map to column 0 and 10–19 to column 1. 80 through 90 all map to column 8.
        BallType.B90 -> if (value >= 90) 8 else value / 10
    }

    /**
     * 75-ball assembly: tokens one cell apart are clustered, each cluster is split into row
     * fragments with a fitted grid, fragments that belong together are joined, and each
     * fragment becomes a card.
     */
    private fun buildCards75(
        tokens: List<Token>, ids: List<IdToken>, glyphs: List<Glyph>, type: BallType,
    ): List<Built> {
        if (tokens.size < MIN_READABLE.getValue(type)) return emptyList()
        val colRatio = spacing(tokens, across = true) ?: DEFAULT_COL_RATIO
        val rowRatio = spacing(tokens, across = false) ?: DEFAULT_ROW_RATIO

        val size = tokens.size
        val parent = IntArray(size) { it }
        // Union-find root with path halving. Each call shortens the chain it walks.
        fun root(start: Int): Int {
            var i = start
            while (parent[i] != i) {
                parent[i] = parent[parent[i]]
                i = parent[i]
            }
            return i
        }
        // Row slope measured by each neighbour pair across columns.
        val edges = mutableListOf<Pair<Int, Float>>()

        for (i in 0 until size) for (j in 0 until size) {
            if (i == j) continue
            val a = tokens[i]
            val b = tokens[j]
            val h = (a.h + b.h) / 2f
            val dx = b.x - a.x
            val dy = b.y - a.y
            val dc = b.col - a.col
            when (dc) {
                0 -> {
                    val period = rowRatio * h
                    // Same column: b must lie 0.5–1.4 row periods below a. The sideways tolerance
                    // grows with the drop so that tilted cards still link. Both orders of every
                    // pair are tried, so each link is found from its upper token.
                    if (dy > period * 1.4f || dy < 0.5f * period || abs(dx) >= 0.35f * h + 0.20f * dy) continue
                }
                1, 2 -> {
                    val period = colRatio * h * dc
                    // One or two columns to the right, allowing for one unread square in between.
                    // The period scales with the column difference. Vertical tolerance grows with
                    // distance, as above.
                    if (dx > period * 1.45f || dx < 0.6f * period || abs(dy) >= 0.45f * h + 0.15f * dx) continue
                }
                else -> continue
            }
            parent[root(i)] = root(j)
            // Only cross-column links measure tilt. Here dx is at least 0.6 periods, so it is
            // never zero.
            if (dc > 0) edges += i to dy / dx
        }

        val frags = mutableListOf<Frag>()
        val pool = (0 until size).groupBy { root(it) }
        for (members in pool.values) {
            val memberSet = members.toHashSet()
            val share = edges.filter { it.first in memberSet }
            // A cluster with no cross-column link gets slope 0. The clamp keeps one bad link from
            // skewing the grid.
            val slope = median(share.map { it.second }).coerceIn(-MAX_TILT, MAX_TILT)
            frags += fragments(members.map { tokens[it] }, slope, colRatio, rowRatio)
        }

        joinHalves(frags, colRatio, rowRatio)
        val cards = frags
            .filter { it.tokens.size >= MIN_READABLE.getValue(type) }
            .mapNotNull { toCard75(it, ids, glyphs, type) }
        // At most six cards are reported, in reading order.
        return inReadingOrder(cards).take(CardScanService.MAX_CARDS)
    }

    /** Typical spacing between neighbouring cells: across a row, or down a column. */
    private fun spacing(tokens: List<Token>, across: Boolean): Float? {
        val ratios = mutableListOf<Float>()
        for (a in tokens) {
            var nearest = Float.MAX_VALUE
            var nearestRatio = 0f
            for (b in tokens) {
                if (b === a) continue
                val h = (a.h + b.h) / 2f
                val dx = b.x - a.x
                val dy = b.y - a.y
                if (across) {
                    // The nearest token in the next column that lies roughly level with this one
                    // and is 0.8–6 heights away.
                    if (b.col != a.col + 1 || abs(dy) > 0.70f * h || dx < 0.8f * h || dx > 6.0f * h) continue
                } else {
                    // The nearest token below in the same column, 0.9–4 heights down.
                    if (b.col != a.col || abs(dx) > 0.90f * h || dy < 0.9f * h || dy > 4.0f * h) continue
                }
                val distance = if (across) dx else dy
                if (distance < nearest) { nearest = distance; nearestRatio = distance / h }
            }
            if (nearest < Float.MAX_VALUE) ratios += nearestRatio
        }
        // Fewer than three measurements fall back to the default ratios.
        return if (ratios.size >= 3) median(ratios) else null
    }

    private fun fragments(cluster: List<Token>, slope: Float, colRatio: Float, rowRatio: Float): List<Frag> {
        val period = median(cluster.map(Token::h)) * rowRatio
        val centre = cluster.map(Token::x).average().toFloat()
        fun level(t: Token) = level(slope, centre, t)

        // Tokens whose tilt-corrected levels nearly touch form one printed row.
        val groups = mutableListOf<MutableList<Token>>()
        val groupLevels = mutableListOf<Float>()
        for (token in cluster.sortedBy(::level)) {
            val lv = level(token)
            // Tokens are taken in level order. Each joins the last row if it is within half a
            // period of that row's running mean level.
            if (groups.isNotEmpty() && lv - groupLevels.last() < 0.5f * period) {
                groups.last() += token
                groupLevels[groupLevels.lastIndex] = groups.last().map(::level).average().toFloat()
            } else {
                groups += mutableListOf(token)
                groupLevels += lv
            }
        }
        // Row number of each group; a wide gap counts as several rows.
        val rows = IntArray(groups.size)
        for (g in 1 until groups.size) {
            // Row gaps are rounded to whole periods, at least one. With period 36 and levels 100,
            // 136, 208, the rows are 0, 1, 3.
            rows[g] = rows[g - 1] + ((groupLevels[g] - groupLevels[g - 1]) / period).roundToInt().coerceAtLeast(1)
        }
        fun build(groupList: List<List<Token>>, groupLevelList: List<Float>, from: Int, to: Int): List<Frag> {
            // More rows than one card holds: split at the largest level gap between neighbours.
            if (rows[to - 1] - rows[from] > 4 && to - from >= 2) {
                var splitAt = from + 1
                var largest = -1f
                for (i in from + 1 until to) {
                    val gap = groupLevelList[i] - groupLevelList[i - 1]
                    if (gap > largest) { largest = gap; splitAt = i }
                }
                return build(groupList, groupLevelList, from, splitAt) + build(groupList, groupLevelList, splitAt, to)
            }
            val fragTokens = mutableListOf<Token>()
            val rawRows = mutableListOf<Int>()
            for (g in from until to) for (t in groupList[g]) {
                fragTokens += t
                rawRows += (rows[g] - rows[from]).coerceAtMost(4)
            }
            // Raw rows are relative to the fragment's first group, so every fragment starts at row
            // 0.
            return listOf(makeFrag(fragTokens, rawRows, slope, colRatio, rowRatio))
        }
        return if (groups.isEmpty()) emptyList() else build(groups, groupLevels, 0, groups.size)
    }

    private fun makeFrag(
        tokens: List<Token>, raw: List<Int>, slope: Float, colRatio: Float, rowRatio: Float,
    ): Frag = Frag(tokens, raw.toIntArray(), fitGrid(tokens, raw, colRatio, rowRatio, slope), slope)

    /**
     * Joins two fragments of one card: the second must land below the first's rows on the first's
     * grid, in the right columns, on whole row positions, and the joined card may span at most
     * five rows.
     */
    private fun joinHalves(frags: MutableList<Frag>, colRatio: Float, rowRatio: Float) {
        while (true) {
            var pair: Triple<Frag, Frag, List<Int>>? = null
            search@ for (a in frags) for (b in frags) {
                if (a === b || a.tokens.size < 2 || b.tokens.size < 2) continue
                // Two fragments with more than five distinct rows together can't be one card.
                if (a.rowCount + b.rowCount > 5) continue
                val mapped = b.tokens.mapNotNull { a.grid.toGrid(it.x, it.y) }
                // Every token of b must map onto a's grid, or the pair is not considered.
                if (mapped.size != b.tokens.size) continue
                val rows = mapped.map { it.second }
                // b's topmost token must sit at least 0.6 rows below a's last row, so a fragment
                // can't be joined to itself or above its partner.
                if (rows.min() < a.span + 0.6f) continue // b has to sit below a's rows
                // The median token of b must fall within 0.45 of its own value column on a's grid.
                if (median(b.tokens.mapIndexed { i, _ -> abs(mapped[i].first - b.tokens[i].col) }) > 0.45f) continue
                // b's rows must land close to whole row numbers on a's grid, so the rounded
                // offsets below are meaningful.
                if (median(rows.map { abs(it - it.roundToInt()) }) > 0.30f) continue
                val offset = rows.map(Float::roundToInt)
                if (offset.max() > 4) continue // merged grid must fit one card
                pair = Triple(a, b, offset)
                break@search
            }
            val found = pair ?: break
            val (a, b, offset) = found
            frags.remove(a)
            frags.remove(b)
            val merged = a.tokens + b.tokens
            val raw = a.raw.toList() + offset
            // The list changed, so the search restarts. Each join removes one fragment, so the
            // loop ends.
            frags += makeFrag(merged, raw, (a.slope + b.slope) / 2f, colRatio, rowRatio)
        }
    }

    private fun fitGrid(tokens: List<Token>, rows: List<Int>, colRatio: Float, rowRatio: Float, slope: Float): Grid {
        val cellHeight = median(tokens.map(Token::h))
        val dx = colRatio * cellHeight
        val bx = slope * dx
        val dy = rowRatio * cellHeight
        val cy = -slope * dy
        val cols = tokens.map { it.col }
        // The priors make the x fit expect a column step of `dx` and an x drift of -slope·rowStep
        // per row. The y fit expects slope·colStep per column and a row step of `dy`. For a card
        // tilted by `slope`, these are two perpendicular vectors. The local `dx` here is the
        // column step, but `Grid.dx` is the x change per row.
        val (ax, bxFit, dxFit) = ridge(tokens.map(Token::x), cols, rows, dx, cy)
        val (ay, byFit, dyFit) = ridge(tokens.map(Token::y), cols, rows, bx, dy)
        return Grid(ax, bxFit, dxFit, ay, byFit, dyFit)
    }

    /**
     * Least-squares fit of value = a + b·col + d·row with a small ridge pulling b and d toward the
     * priors, so fragments with few distinct columns or rows still get a sensible grid.
     */
    private fun ridge(values: List<Float>, cols: List<Int>, rows: List<Int>, bPrior: Float, cPrior: Float): Triple<Float, Float, Float> {
        var n = 0.0; var sc = 0.0; var sr = 0.0; var scc = 0.0; var srr = 0.0; var scr = 0.0
        var sv = 0.0; var scv = 0.0; var srv = 0.0
        for (i in values.indices) {
            val c = cols[i].toDouble()
            val r = rows[i].toDouble()
            val v = values[i].toDouble()
            n++; sc += c; sr += r; scc += c * c; srr += r * r; scr += c * r
            sv += v; scv += c * v; srv += r * v
        }
        // No points: the intercept is 0 and the slopes are the priors.
        if (n == 0.0) return Triple(0f, bPrior, cPrior)
        val lambda = RIDGE
        val m = arrayOf(
            doubleArrayOf(n, sc, sr),
            doubleArrayOf(sc, scc + lambda, scr),
            doubleArrayOf(sr, scr, srr + lambda),
        )
        val rhs = doubleArrayOf(sv, scv + lambda * bPrior, srv + lambda * cPrior)
        val det = det3(m)
        // With n > 0 and a positive ridge the system is positive definite, so this only catches a
        // determinant lost to rounding. The slopes then stay at the priors, and the intercept is
        // the mean residual.
        if (abs(det) < 1e-9) return Triple((sv - bPrior * sc - cPrior * sr).div(n).toFloat(), bPrior, cPrior)
        return Triple(
            solve(rhs, m, det, 0),
            solve(rhs, m, det, 1),
            solve(rhs, m, det, 2),
        )
    }

    /** Cramer's rule for one unknown. */
    private fun solve(rhs: DoubleArray, m: Array<DoubleArray>, det: Double, column: Int): Float {
        val copy = Array(3) { r -> DoubleArray(3) { c -> if (c == column) rhs[r] else m[r][c] } }
        return (det3(copy) / det).toFloat()
    }

    private fun det3(m: Array<DoubleArray>): Double =
        m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) -
            m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0]) +
            m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0])

    /**
     * A fragment's first row isn't necessarily the card's first row. Every shift that keeps it
     * within five rows is tried; the best puts no number on the free square and an id there.
     */
    private fun chooseOffset(frag: Frag, ids: List<IdToken>): Int {
        // A fragment spanning all five rows has only one possible placement.
        val slack = 4 - frag.span
        if (slack <= 0) return 0

        // Fragment rows of ids that sit in the middle column.
        val stickerRows = mutableListOf<Float>()
        for (id in ids) {
            // Only ids that map near the middle column can mark the free square's row.
            val mapped = frag.grid.toGrid(id.x, id.y)?.takeIf { abs(it.first - 2f) < 0.7f }
            if (mapped != null) stickerRows += mapped.second
        }

        fun score(shift: Int): Int {
            val onFree = frag.tokens.indices.count { frag.tokens[it].col == 2 && frag.raw[it] + shift == 2 }
            val sticker = if (stickerRows.any { abs(it + shift - 2f) < 0.5f }) 1 else 0
            // Lower is better. Each number landing on the free square costs 4, and an id on it
            // earns 3. For example, one token in column 2 at raw row 0 makes shift 2 cost 4, so
            // shift 0 or 1 is preferred. Ties keep the smaller shift because the comparison is
            // strict.
            return 4 * onFree - 3 * sticker
        }

        var best = 0
        var bestScore = score(0)
        for (shift in 1..slack) {
            val s = score(shift)
            if (s < bestScore) { best = shift; bestScore = s }
        }
        return best
    }

    /** Places a fragment on the card grid, fills its blank squares from glyphs, and finds its ids. */
    private fun toCard75(frag: Frag, ids: List<IdToken>, glyphs: List<Glyph>, type: BallType): Built? {
        val rows = type.rows
        val offset = chooseOffset(frag, ids)
        val grid = frag.grid.shifted(offset)

        val cells = MutableList(type.cellCount) { 0 }
        val cost = FloatArray(type.cellCount) { Float.MAX_VALUE }
        for (i in frag.tokens.indices) {
            val token = frag.tokens[i]
            val row = frag.raw[i] + offset
            if (row !in 0 until rows) continue
            val index = row * type.cols + token.col
            // Square 12 is row 2, column 2 of the 5×5 card: the free square. It never takes a
            // number.
            if (index == BingoCard.FREE_INDEX) continue // the free square

            // The token closest to the square's grid position wins it.
            val distance = hypot(
                (token.x - grid.x(token.col.toFloat(), row.toFloat())).toDouble(),
                (token.y - grid.y(token.col.toFloat(), row.toFloat())).toDouble(),
            ).toFloat()
            if (distance < cost[index]) { cells[index] = token.value; cost[index] = distance }
        }

        // A number appears once per card; the closer placement keeps it.
        val taken = HashMap<Int, Int>()
        for (index in cells.indices) {
            val value = cells[index]
            if (value == 0) continue
            val previous = taken[value]
            when {
                previous == null -> taken[value] = index
                // A duplicate keeps whichever square its token sat closer to on the grid. The
                // other square is cleared.
                cost[index] < cost[previous] -> { cells[previous] = 0; taken[value] = index }
                else -> cells[index] = 0
            }
        }

        val readable = cells.count { it > 0 }
        // Checked before glyph filling, so single glyphs can complete a card but never create one.
        if (readable < MIN_READABLE.getValue(type)) return null

        val hm = median(frag.tokens.map(Token::h))
        fillFromGlyphs(cells, grid, glyphs, hm, type)

        // Ids: one on the free square, one below the bottom-right of the card.
        val idGrid = ids.mapNotNull { id -> grid.toGrid(id.x, id.y)?.let { Triple(id.text, it.first, it.second) } }
        // The free-square id must map within 0.7 columns and 0.6 rows of square (2, 2). The
        // nearest one wins.
        val free = idGrid.filter { abs(it.second - 2f) < 0.7f && abs(it.third - 2f) < 0.6f }
            .minByOrNull { abs(it.second - 2f) + abs(it.third - 2f) }?.first
        // The corner window is columns 2.5–5.3 and rows 4.2–5.8, which is below the last row on
        // the right. Failing that, the first id mapping onto the card is used, never the
        // free-square id.
        val corner = idGrid.filter { it.second in 2.5f..5.3f && it.third in 4.2f..5.8f && it.first != free }
            .minByOrNull { abs(it.second - 4.2f) + abs(it.third - 4.9f) }?.first
            ?: idGrid.firstOrNull { it.second in -0.5f..4.5f && it.third in -0.5f..4.5f && it.first != free }?.first
        // A longer corner id ending in the free-square id is the same id read in full.
        val freeId = when {
            free != null && corner != null && corner.length > free.length && corner.endsWith(free) -> corner
            else -> free
        }

        // The bounds reach 0.8 columns beyond each side, one row above and 0.9 rows below. Taking
        // the min and max of the four mapped corners keeps a tilted card inside its box.
        val corners = listOf(-0.8f to -1f, 4.8f to -1f, -0.8f to 4.9f, 4.8f to 4.9f)
        val xs = corners.map { grid.x(it.first, it.second) }
        val ys = corners.map { grid.y(it.first, it.second) }
        return Built(cells, freeId, corner, grid, xs.min(), ys.min(), xs.max(), ys.max())
    }

    /** Groups cards into side-by-side columns, left to right, each read top to bottom. */
    private fun inReadingOrder(cards: List<Built>): List<Built> {
        val columns = mutableListOf<MutableList<Built>>()
        // Cards within half a card width of a column's mean centre stack in it. Columns run left
        // to right, and cards top to bottom within each.
        for (card in cards.sortedBy(Built::centerX)) {
            val column = columns.lastOrNull()
            if (column != null && abs(column.map(Built::centerX).average().toFloat() - card.centerX) <
                (card.right - card.left) * 0.5f
            ) {
                column += card
            } else {
                columns += mutableListOf(card)
            }
        }
        return columns.flatMap { column -> column.sortedBy(Built::centerY) }
    }

    /**
     * Fills blank squares from single glyphs that land on them. Each pass votes with the digits it
     * saw in a square; the most voted number fills it if it fits the column and isn't on the card
     * yet. Returns the number of squares filled.
     */
    private fun fillFromGlyphs(cells: MutableList<Int>, grid: Grid, glyphs: List<Glyph>, hm: Float, type: BallType): Int {
        if (glyphs.isEmpty()) return 0
        // Glyphs must be 0.6–1.8 times the fragment's median height and map within 0.6 cells of
        // the card.
        val shapes = glyphs.filter { it.h in 0.6f * hm..1.8f * hm }.mapNotNull {
            val mapped = grid.toGrid(it.x, it.y) ?: return@mapNotNull null
            if (mapped.first !in -0.6f..4.6f || mapped.second !in -0.6f..4.6f)
                return@mapNotNull null
            Triple(it, mapped.first, mapped.second)
        }
        if (shapes.isEmpty()) return 0
        var filled = 0
        for (index in cells.indices) {
            if (cells[index] != 0 || index == BingoCard.FREE_INDEX) continue
            val row = index / type.cols
            val col = index % type.cols
            // Column 0 takes 1–15, column 1 takes 16–30, and so on.
            val lowRange = col * 15 + 1
            val range = lowRange..lowRange + 14
            val votes = HashMap<Int, Int>()
            shapes.asSequence()
                .filter { abs(it.second - col) < 0.42f && abs(it.third - row) < 0.38f }
                // Bar-like marks are only trusted near the middle of the square.
                .filterNot { SEPARATORS.contains(it.first.ch) && abs(it.second - col) > 0.30f }
                .groupBy { it.first.pass }
                .forEach { (_, hits) ->
                    val digits = hits.sortedBy { it.second }.mapNotNull { digitOf(it.first.ch) }.joinToString("")
                    val value = cellValue(digits, range, cells) ?: return@forEach
                    votes[value] = (votes[value] ?: 0) + 1
                }
            val value = votes.maxByOrNull { it.value }?.key ?: continue
            // Cards are filled in the order processed, so a value chosen for an earlier square is
            // refused for a later one.
            if (value !in cells) { cells[index] = value; filled++ }
        }
        return filled
    }

    /**
     * Reads still-blank 75-ball squares from close-up crops laid out as one mosaic, once per crop
     * size. The number read most often fills the square. Returns the number of squares filled.
     */
    private suspend fun closeUps(image: Bitmap, cards: List<Built>): Int {
        val targets = mutableListOf<CloseUp>()
        // Cards with the fewest blanks come first, up to 40 targets in all.
        for (card in cards.sortedBy { built -> built.cells.count { it == 0 } }) {
            val grid = card.grid ?: continue
            var index = 0
            while (index < card.cells.size && targets.size < MAX_CLOSE_UPS) {
                if (card.cells[index] == 0 && index != BingoCard.FREE_INDEX) {
                    val row = (index / 5).toFloat()
                    val col = index % 5
                    targets += CloseUp(
                        card, index, col,
                        grid.x(col.toFloat(), row), grid.y(col.toFloat(), row),
                        grid.colStep, grid.rowStep,
                    )
                }
                index++
            }
        }
        if (targets.isEmpty()) return 0
        val tallies = List(targets.size) { HashMap<Int, Int>() }
        val firsts = arrayOfNulls<Int>(targets.size)
        for ((wf, hf) in CLOSE_UP_CROPS) {
            val readings = readMosaic(image, targets, wf, hf) ?: continue
            readings.forEachIndexed { i, digits ->
                val target = targets[i]
                // The column range and the taken check use the card's cells as they are now.
                val value = cellValue(digits, target.col * 15 + 1..target.col * 15 + 15, target.card.cells)
                    ?: return@forEachIndexed
                tallies[i][value] = (tallies[i][value] ?: 0) + 1
                // Remembers the first crop size that produced each value, for tie-breaking.
                if (firsts[i] == null) firsts[i] = value
            }
        }
        var filled = 0
        targets.forEachIndexed { i, target ->
            // Most votes wins; a tie goes to the number read first.
            val winner = tallies[i].entries.maxWithOrNull(
                compareBy<MutableMap.MutableEntry<Int, Int>>({ it.value }, { if (it.key == firsts[i]) 1 else 0 }),
            )?.key ?: return@forEachIndexed
            val cells = target.card.cells
            // Re-checked because another target on the same card may have claimed this number
            // already.
            if (cells[target.index] == 0 && winner !in cells) {
                cells[target.index] = winner
                filled++
            }
        }
        return filled
    }

    /**
     * Draws each target's crop into its own slot of a white sheet, reads the sheet once, and
     * returns the digits seen in each slot, left to right. Returns null if the read fails.
     */
    private suspend fun readMosaic(image: Bitmap, targets: List<CloseUp>, wf: Float, hf: Float): List<String>? {
        val rows = (targets.size + MOSAIC_COLS - 1) / MOSAIC_COLS
        val sheet = Bitmap.createBitmap(MOSAIC_COLS * SLOT_W, rows * SLOT_H, Bitmap.Config.ARGB_8888)
        return try {
            val canvas = Canvas(sheet)
            canvas.drawColor(Color.WHITE)
            val slots = arrayOfNulls<RectF>(targets.size)
            targets.forEachIndexed { i, target ->
                val cropWidth = target.w * wf
                val cropHeight = target.h * hf
                val left = (target.cx - cropWidth / 2f).toInt().coerceIn(0, image.width - 1)
                val top = (target.cy - cropHeight / 2f).toInt().coerceIn(0, image.height - 1)
                val right = (target.cx + cropWidth / 2f).toInt().coerceIn(left + 1, image.width)
                val bottom = (target.cy + cropHeight / 2f).toInt().coerceIn(top + 1, image.height)
                val width = right - left
                val height = bottom - top
                if (width >= 4 && height >= 4) {
                    // Scales the crop to fit a 280×160 box inside a 360×240 slot. A 50×40 crop
                    // gets fit 4, drawn 200×160 and centred 80 px from the slot's left.
                    val fit = min(SLOT_INNER_W / width, SLOT_INNER_H / height)
                    val drawnHeight = fit * height
                    val drawnWidth = width * fit
                    val x = (i % MOSAIC_COLS) * SLOT_W + (SLOT_W - drawnWidth) / 2f
                    val y = (i / MOSAIC_COLS) * SLOT_H + (SLOT_H - drawnHeight) / 2f
                    val slot = RectF(x, y, x + drawnWidth, y + drawnHeight)
                    canvas.drawBitmap(
                        image, Rect(left, top, right, bottom), slot,
                        grayscale(image, Pass(left, top, 1f, width, height)),
                    )
                    slots[i] = slot
                }
            }
            val text = recognize(sheet)
            val found = List(targets.size) { mutableListOf<Pair<Float, Char>>() }
            for (block in text.textBlocks) {
                for (line in block.lines) {
                    for (element in line.elements) {
                        forEachChar(element) { ch, x, y, _, _ ->
                            val col = (x / SLOT_W).toInt()
                            val slotIndex = (y / SLOT_H).toInt() * MOSAIC_COLS + col
                            // The sheet position decides the slot. The character must also fall
                            // inside the drawn crop, not its white margin.
                            if (col < 0 || col >= MOSAIC_COLS || slotIndex < 0 || slotIndex >= targets.size) return@forEachChar
                            val slot = slots[slotIndex] ?: return@forEachChar
                            if (digitOf(ch) == null || !slot.contains(x, y)) return@forEachChar
                            // Bar-like marks are only trusted near the middle of the slot.
                            if (SEPARATORS.contains(ch) && abs(x - slot.centerX()) > slot.width() * 0.36f) return@forEachChar
                            found[slotIndex] += x to ch
                        }
                    }
                }
            }
            // One string per target, in target order. A slot with no digits gives an empty string.
            found.map { marks -> marks.sortedBy { it.first }.mapNotNull { digitOf(it.second) }.joinToString("") }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w(TAG, "Close-up read failed, continuing", e)
            null
        } finally {
            sheet.recycle()
        }
    }

    /**
     * The number in [range] that [digits] spell, also trying them without a leading or trailing
     * 1; null if none fits or the number is already [taken].
     */
    private fun cellValue(digits: String, range: IntRange, taken: List<Int>): Int? {
        if (digits.isEmpty() || digits.length > 3) return null
        val candidates = buildList {
            if (digits.length <= 2) add(digits)
            // A bar beside the number is often read as a 1. For example, "17" in range 1–15 fails
            // as 17 but becomes 7 without the leading 1.
            if (digits.length >= 2 && digits.first() == '1') add(digits.drop(1))
            if (digits.length >= 2 && digits.last() == '1') add(digits.dropLast(1))
        }
        for (candidate in candidates) {
            // The unchanged reading is tried first. A leading zero is never a ball number.
            if (candidate.isEmpty() || candidate.length > 2 || candidate.startsWith('0')) continue
            val value = candidate.toIntOrNull() ?: continue
            if (value in range && value !in taken) return value
        }
        return null
    }

    private fun median(values: List<Float>): Float {
        if (values.isEmpty()) return 0f
        // Upper median for an even count. An empty list gives 0.
        return values.sorted()[values.size / 2]
    }

    /**
     * 90-ball assembly: tokens are stacked into columns, columns with rising column index are
     * joined into cards, and each card's rows are split into blocks of [BallType.rows].
     */
    private fun buildCards90(tokens: List<Token>, ids: List<IdToken>, type: BallType): List<Built> {
        if (tokens.size < MIN_READABLE.getValue(type)) return emptyList()
        // Median token height. All 90-ball tolerances are multiples of it.
        val h = tokens.map(Token::h).sorted()[tokens.size / 2]

        // Stack tokens into printed columns, top to bottom.
        val columns = mutableListOf<MutableList<Token>>()
        for (token in tokens.sortedBy(Token::y)) {
            val column = columns
                .filter {
                    // A token extends a column with the same value column, within 1.6 heights
                    // across and less than 8 heights below its last token. The nearest such column
                    // wins.
                    it.first().col == token.col && abs(it.last().x - token.x) < h * 1.6f &&
                        token.y - it.last().y < 8f * h
                }
                .minByOrNull { abs(it.last().x - token.x) }
            if (column != null) column += token else columns += mutableListOf(token)
        }

        // Columns whose index keeps rising belong to the same card.
        val cards = mutableListOf<MutableList<MutableList<Token>>>()
        for (column in columns.sortedBy { it.first().x }) {
            val current = cards.lastOrNull()
            // `Int.MAX_VALUE` with no card yet means the first column always starts a new card.
            val lastCol = current?.lastOrNull()?.first()?.col ?: Int.MAX_VALUE
            val lastX = current?.lastOrNull()?.map(Token::x)?.average() ?: 0.0
            val x = column.map(Token::x).average()
            // The same value column at nearly the same x is one printed column split in two, so it
            // is merged.
            if (current != null && column.first().col == lastCol && abs(x - lastX) < h * 1.6f) {
                current.last().addAll(column)
                continue
            }
            if (current != null && column.first().col > lastCol) {
                current += column
                continue
            }
            cards += mutableListOf(column)
        }

        val built = mutableListOf<Built>()
        for (card in cards) {
            val rows = mutableListOf<MutableList<Token>>()
            for (token in card.flatten().sortedBy(Token::y)) {
                val row = rows.lastOrNull()
                // Tokens within 0.75 heights of a row's mean y share that row.
                if (row != null && abs(row.map(Token::y).average() - token.y) < 0.75f * h) {
                    row += token
                    continue
                }
                rows += mutableListOf(token)
            }
            // A gap well above the typical row spacing starts a new block of rows.
            val gaps = rows.zipWithNext { above, below -> below.map(Token::y).average() - above.map(Token::y).average() }
            val typical = gaps.sorted().getOrNull(gaps.size / 2) ?: 0.0
            val blocks = mutableListOf(mutableListOf<List<Token>>(rows.first()))
            gaps.forEachIndexed { i, gap ->
                if (typical > 0.0 && gap > 1.6 * typical) {
                    blocks += mutableListOf<List<Token>>(rows[i + 1])
                } else {
                    blocks.last() += rows[i + 1]
                }
            }
            for (block in blocks) {
                // Each block is cut into cards of `type.rows` rows. A shorter last chunk still
                // becomes a card.
                for (chunk in block.chunked(type.rows)) {
                    toCard90(chunk, ids, type, h)?.let { built += it }
                }
            }
        }
        return built.take(CardScanService.MAX_CARDS)
    }

    private fun toCard90(rows: List<List<Token>>, ids: List<IdToken>, type: BallType, h: Float): Built? {
        val cells = MutableList(type.cellCount) { 0 }
        val columnXs = HashMap<Int, MutableList<Float>>()
        rows.forEachIndexed { r, row ->
            for (token in row) {
                val index = type.cols * r + token.col
                // The first token read for a square keeps it.
                if (cells[index] == 0) cells[index] = token.value
                columnXs.getOrPut(token.col) { mutableListOf() } += token.x
            }
        }
        if (cells.count { it > 0 } < MIN_READABLE.getValue(type)) return null
        val numbers = cells.filter { it > 0 }
        // A number appears only once on a card.
        if (numbers.size != numbers.toSet().size) return null

        val all = rows.flatten()
        val left = all.minOf(Token::x) - h
        val right = all.maxOf(Token::x) + h
        val top = all.minOf(Token::y) - h
        val bottom = all.maxOf(Token::y) + h
        // The card id is looked for by the bottom-right corner first, then anywhere on the card.
        val cornerId = ids
            .filter { it.x in right - 6f * h..right + 3f * h && it.y in bottom - h..bottom + 3f * h }
            .minByOrNull { abs(it.x - right) + abs(it.y - bottom) }?.text
            ?: ids.firstOrNull { it.x in left..right && it.y in top..bottom }?.text

        val columnX = columnXs.mapValues { it.value.average().toFloat() }
        val keys = columnX.keys.sorted()
        // Column step is taken between the outermost columns seen, with a default of 2.6 heights
        // and a floor of 1.2 heights.
        val colStep = (if (keys.size >= 2) {
            (columnX.getValue(keys.last()) - columnX.getValue(keys.first())) / (keys.last() - keys.first())
        } else 2.6f * h).coerceAtLeast(1.2f * h)
        // Mean implied x of column 0.
        val originX = keys.map { columnX.getValue(it) - it * colStep }.average().toFloat()
        val rowYs = rows.map { row -> row.map(Token::y).average().toFloat() }
        val rowStep = (if (rowYs.size >= 2) (rowYs.last() - rowYs.first()) / (rowYs.size - 1) else 2.2f * h)
            .coerceAtLeast(1.2f * h)
        val margin = 0.8f * colStep
        return Built(
            cells, null, cornerId, null,
            originX - margin,
            rowYs.first() - rowStep,
            originX + (type.cols - 1) * colStep + margin,
            max(rowYs.last(), rowYs.first() + (type.rows - 1) * rowStep) + rowStep * 0.9f,
        )
    }

    internal class Built(
        val cells: MutableList<Int>,
        val freeId: String?,
        val cornerId: String?,
        val grid: Grid?,
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
    ) {
        val filled: Int get() = cells.count { it > 0 }
        val centerX: Float get() = (left + right) / 2f
        val centerY: Float get() = (top + bottom) / 2f

        /**
         * Without a corner id, the free-square id is reported in its place.
         */
        fun toScanned(): ScannedCard = ScannedCard(cells.toList(), freeId, cornerId ?: freeId)
    }

    private class CloseUp(
        val card: Built,
        val index: Int,
        val col: Int,
        val cx: Float,
        val cy: Float,
        val w: Float,
        val h: Float,
    )

    private class Frag(val tokens: List<Token>, val raw: IntArray, val grid: Grid, val slope: Float) {
        /**
         * Highest fragment row, which is one less than the rows spanned.
         */
        val span: Int get() = raw.maxOrNull() ?: 0
        val rowCount: Int get() = raw.distinct().size
    }

    private data class Glyph(val ch: Char, val x: Float, val y: Float, val h: Float, val pass: Int)

    /** Affine card grid: column c, row r sits at (ax + bx·c + dx·r, ay + by·c + dy·r). */
    internal data class Grid(val ax: Float, val bx: Float, val dx: Float, val ay: Float, val by: Float, val dy: Float) {
        fun x(c: Float, r: Float): Float = ax + bx * c + dx * r

        fun y(c: Float, r: Float): Float = ay + by * c + dy * r

        /**
         * Cell width in photo pixels, used to size close-up crops.
         */
        val colStep: Float get() = hypot(bx, by)

        val rowStep: Float get() = hypot(dx, dy)

        /** Grid (column, row) of a photo point, or null for a degenerate grid. */
        fun toGrid(px: Float, py: Float): Pair<Float, Float>? {
            // Inverts the 2×2 matrix of column and row vectors. With ax 100, ay 200, bx 50, by 0,
            // dx 0, dy 40, the point (200, 280) gives det 2000 and maps to column 2, row 2. A det
            // near zero means the two vectors are nearly parallel, so there is no usable inverse.
            val det = bx * dy - dx * by
            if (abs(det) < 0.001f) return null
            val fx = px - ax
            val fy = py - ay
            return (dy * fx - dx * fy) / det to (bx * fy - by * fx) / det
        }

        /**
         * Moves the origin back by `rows` row steps, so x(c, r) on the shifted grid equals x(c, r
         * - rows) on the old one. Fragment row 0 therefore sits on card row `rows`, which matches
         * the `raw + offset` used by callers.
         */
        fun shifted(rows: Int): Grid = copy(ax = ax - dx * rows, ay = ay - dy * rows)
    }

    internal data class IdToken(val text: String, val x: Float, val y: Float)

    internal data class Pass(
        val left: Int,
        val top: Int,
        val scale: Float,
        val width: Int,
        val height: Int,
        val cutLeft: Boolean = false,
        val cutTop: Boolean = false,
        val cutRight: Boolean = false,
        val cutBottom: Boolean = false,
    )

    private data class PassRead(val tokens: List<Token>, val ids: List<IdToken>, val glyphs: List<Glyph>)

    internal data class Token(val value: Int, val x: Float, val y: Float, val h: Float, val col: Int)

    internal companion object {
        const val DEFAULT_COL_RATIO = 2.6f
        const val DEFAULT_ROW_RATIO = 1.8f
        const val EDGE_MARGIN = 6.0f
        const val FAILED = "The backup scanner couldn't read this photo. Hold the phone straight above the cards in good light, with fewer cards in the frame, and try again."
        const val HISTOGRAM_SAMPLES = 220
        const val LOOK_EDGE = 3200
        const val LOOK_ZOOM = 2.2f
        const val MAX_CLOSE_UPS = 40
        const val MAX_EDGE = 3400
        const val MAX_GAIN = 4.0f
        const val MAX_SECOND_LOOKS = 4
        const val MAX_TILT = 0.35f
        const val MIN_RANGE = 40
        const val MOSAIC_COLS = 5
        const val RIDGE = 0.5
        const val SLOT_H = 240
        const val SLOT_INNER_H = 160.0f
        const val SLOT_INNER_W = 280.0f
        const val SLOT_W = 360
        const val TAG = "BackupCardReader"
        const val TILE_EDGE = 3600
        const val TILE_FRACTION = 0.6f
        const val TILE_ZOOM = 2.2f

        /** Width and height factors of the close-up crops, relative to one grid cell. */
        val CLOSE_UP_CROPS: List<Pair<Float, Float>> = listOf(0.8f to 0.78f, 0.96f to 0.92f)

        /** Bar-like characters that are easily confused with a 1. */
        val SEPARATORS: Set<Char> = setOf('|', 'l', 'I', '1', '!', 'i', '[', ']')

        /** Letters and marks that the recognizer returns in place of digits. */
        val LOOKALIKES: Map<Char, Char> = mapOf(
            'O' to '0', 'o' to '0', 'D' to '0', 'Q' to '0',
            'I' to '1', 'l' to '1', '|' to '1', 'i' to '1', '!' to '1', '[' to '1', ']' to '1',
            'Z' to '2', 'z' to '2',
            'S' to '5', 's' to '5',
            'B' to '8',
            'G' to '6', 'b' to '6',
            'g' to '9', 'q' to '9',
            'T' to '7',
        )

        /** Fewest numbers a card needs before it is reported. */
        val MIN_READABLE: Map<BallType, Int> = mapOf(BallType.B75 to 8, BallType.B90 to 5)

        /** Tilt-corrected y of a token: its y less [slope] times its distance from [cx]. */
        fun level(slope: Float, cx: Float, t: Token): Float = t.y - slope * (t.x - cx)

        /** A box within the margin of a cut crop edge may have been sliced off. */
        fun isCut(pass: Pass, margin: Float, cropWidth: Float, cropHeight: Float, box: Rect): Boolean =
            (pass.cutLeft && box.left < margin) || (pass.cutTop && box.top < margin) ||
                (pass.cutRight && box.right > cropWidth - margin) ||
                (pass.cutBottom && box.bottom > cropHeight - margin)
    }
}
