/*
 * Collects named app events, stamps each with a session id, a UTC time and a fixed set of device
 * properties, and posts them in JSON batches to the Aptabase events endpoint. init must run first,
 * because track drops every event while systemProps is null. Each track call hands its work to one
 * background thread, which owns the queue, the session state and the pending flush, so these
 * change in call order. A batch goes out when 25 events are queued, or 5 seconds after the first
 * event of a quiet spell.
 */
package com.ixverix.bingobuddy.util

import android.content.Context
import android.os.Build
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object Analytics {
    private const val TAG = "Analytics"
    private val APP_KEY = "YOUR_APTABASE_APP_KEY"
    private val ENDPOINT = "https://us.aptabase.com/api/v0/events"
    /**
     * One hour in milliseconds (3,600,000); a longer gap between events starts a new session.
     */
    private val SESSION_TIMEOUT_MS = 60 * 60 * 1000L
    private val MAX_BATCH = 25
    private val FLUSH_DELAY_SECONDS = 5L

    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var systemProps: JsonObject? = null

    private val queue: MutableList<JsonObject> = mutableListOf()

    private var pendingFlush: ScheduledFuture<*>? = null

    private var sessionId: String = run {
        UUID.randomUUID().toString().lowercase()
    }
    /**
     * Starts at 0, so the first tracked event always gets a fresh session id.
     */
    private var lastTouched: Long = 0

    /**
     * Treats the device as an emulator when any one of these build-string checks matches.
     */
    private fun isEmulator(): Boolean {
        return (Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.contains("emulator")
            || Build.MODEL.contains("sdk_gphone")
            || Build.MODEL.contains("Emulator")
            || Build.PRODUCT.contains("sdk"))
    }

    fun init(context: Context) {
        // Repeat calls keep the properties from the first call.
        if (systemProps != null) return
        // Emulator installs are reported as debug events.
        val isDebug = isEmulator()
        val appVersion = "1.52"
        val appBuild = "1792869611"
        systemProps = buildJsonObject {
            put("isDebug", isDebug)
            put("osName", "Android")
            put("osVersion", android.os.Build.VERSION.RELEASE ?: "")
            put("locale", Locale.getDefault().toLanguageTag())
            put("appVersion", appVersion)
            put("appBuildNumber", appBuild)
            put("sdkVersion", "bingobuddy-android@1.0")
            put("deviceModel", android.os.Build.MODEL ?: "")
        }
        Log.i(TAG, "Analytics ready (test mode: $isDebug)")
    }

    fun track(name: String, props: Map<String, Any> = emptyMap()) {
        // Events tracked before init are dropped without a log line.
        val sys = systemProps ?: return
        // The time is read on the caller's thread, so the timestamp records when track was called,
        // even if the executor runs the task later.
        val now = System.currentTimeMillis()
        executor.execute {
            try {
                // Rotate session after long inactivity
                if (now - lastTouched > SESSION_TIMEOUT_MS) {
                    sessionId = UUID.randomUUID().toString().lowercase()
                }
                lastTouched = now
                val event = buildJsonObject {
                    put("timestamp", timestamp(now))
                    put("sessionId", sessionId)
                    put("eventName", name)
                    put("systemProps", sys)
                    put("props", buildJsonObject {
                        // Numbers stay numeric, booleans become strings, and anything else is cut
                        // to 100 characters, so a 150-character reason is sent as its first 100.
                        for ((k, v) in props) {
                            when (v) {
                                is Number -> put(k, JsonPrimitive(v))
                                is Boolean -> put(k, v.toString())
                                else -> put(k, v.toString().take(100))
                            }
                        }
                    })
                }
                queue.add(event)
                // The 25th queued event sends at once; the timed flush that is still pending later
                // finds an empty queue and returns.
                if (queue.size >= MAX_BATCH) {
                    flush()
                } else {
                    scheduleFlush()
                }
            } catch (e: Exception) {
                Log.w(TAG, "Event dropped: ${e.message}")
            }
        }
    }

    fun problem(area: String, reason: String) {
        track("problem", mapOf("area" to area, "reason" to reason))
    }

    private fun scheduleFlush() {
        // Only one timed flush is outstanding at a time, so three events within 5 seconds leave in
        // one request.
        if (pendingFlush != null && pendingFlush?.isDone == false) return
        pendingFlush = executor.schedule({ flush() }, FLUSH_DELAY_SECONDS, TimeUnit.SECONDS)
    }

    private fun flush() {
        if (queue.isEmpty()) return
        // The queue is emptied before sending, so a batch whose request throws is logged and not
        // sent again.
        val batch = queue.toList()
        queue.clear()
        try {
            val arr = buildJsonArray { for (e in batch) add(e) }
            val payload = arr.toString()
            val url = URL(ENDPOINT)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            conn.doOutput = true
            conn.setRequestProperty("App-Key", APP_KEY)
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            conn.disconnect()
            // Any status of 300 or above, redirects included, is only logged, and the batch is not
            // sent again.
            if (code >= 300) {
                Log.w(TAG, "Aptabase replied $code")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Couldn't send ${batch.size} events: ${e.message}")
        }
    }

    private fun timestamp(ms: Long): String {
        // Formats milliseconds as second-precision UTC; for example, 0 gives 1970-01-01T00:00:00Z.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date(ms))
    }
}
