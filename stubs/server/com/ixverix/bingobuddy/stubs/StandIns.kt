/*
 * Stand-ins for the servers the app calls (test code): one HTTPS server on 127.0.0.1:443 for every host that
 * stubs/hosts names. Its key store is the PKCS12 that stubs/build.sh makes, which is also the test JVM's trust
 * store: path and password come from javax.net.ssl.trustStore and javax.net.ssl.trustStorePassword.
 * - payments.example, auth.example: the subscription backend and its sign-in, a plain stand-in. Configured,
 *   one account behind a PKCE sign-in, never paid unless a test calls StandIns.setPaid.
 * - updates.example: the latest release is the APK that stubs/build.sh links, target/update/app-update.apk.
 * - us.aptabase.com: the analytics endpoint; keeps the posted events (StandIns.analyticsEvents).
 * - toolkit.ixverix.com: the card reader's gateway, CardReaderGateway.
 */
package com.ixverix.bingobuddy.stubs

import com.ixverix.bingobuddy.util.Endpoints
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * What tests call. Robolectric loads test classes anew in each sandbox, so this hands on to the one
 * [StandInServer] that the system class loader holds (to its own copy where there is none).
 */
object StandIns {
    private val server: Class<*> = runCatching {
        Class.forName(StandInServer::class.java.name, true, ClassLoader.getSystemClassLoader())
    }.getOrDefault(StandInServer::class.java)

    private fun call(name: String, vararg args: Any): Any? = server.methods.first { it.name == name }.invoke(null, *args)

    /** Starts the stand-ins, once per JVM. */
    fun start() { call("start") }

    /** Makes the stand-in account paid, or unpaid again. Only tests call this. */
    fun setPaid(paid: Boolean) { call("setPaid", paid) }

    /** The analytics events posted so far, oldest first, each the text of one JSON object. */
    @Suppress("UNCHECKED_CAST")
    fun analyticsEvents(): List<String> = call("analyticsEvents") as List<String>

    /** Makes the card reader's next answer a server error (503). Only tests call this. */
    fun failNextScan() { call("failNextScan") }
}

/** The server, one per JVM; reached through [StandIns]. */
object StandInServer {
    const val EMAIL = "player@example.com"
    private const val APP_KEY = "stand-in-app-key"
    private val apk = File("target/update/app-update.apk")
    private var server: HttpsServer? = null
    @Volatile private var paid = false
    @Volatile private var willRenew = true
    @Volatile private var periodEnd = 0L
    @Volatile private var failScan = false
    private val challenges = ConcurrentHashMap<String, String>() // sign-in code -> PKCE challenge
    private val accessTokens = ConcurrentHashMap.newKeySet<String>()
    private val refreshTokens = ConcurrentHashMap.newKeySet<String>()
    private val events = CopyOnWriteArrayList<String>()

    @JvmStatic @Synchronized fun start() {
        if (server != null) return
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { keys.load(it, password) }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        val ssl = SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex ->
                try {
                    route(ex)
                } catch (e: Exception) {
                    reply(ex, if (e is IllegalArgumentException) 400 else 500, error(e.toString()))
                } finally {
                    ex.close()
                }
            }
            start()
        }
    }

    @JvmStatic fun setPaid(paid: Boolean) {
        willRenew = true
        periodEnd = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000
        this.paid = paid
    }

    @JvmStatic fun analyticsEvents(): List<String> = events.toList()

    @JvmStatic fun failNextScan() { failScan = true }

    private fun route(ex: HttpExchange) {
        val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val body = ex.requestBody.readBytes().decodeToString()
        val fields by lazy { Json.parseToJsonElement(body).jsonObject }
        fun field(name: String) = fields[name]?.jsonPrimitive?.contentOrNull.orEmpty()
        when ("${ex.requestMethod} $host${ex.requestURI.path}") {
            "GET payments.example/sub/config" -> reply(ex, 200, """{"configured":true,"price":{"amount":499,"currency":"usd",""" +
                """"interval":"month"},"trialDays":7,"authUrl":"https://auth.example","appKey":"$APP_KEY"}""")
            "GET payments.example/sub/status", "POST payments.example/sub/checkout", "POST payments.example/sub/portal",
            "POST payments.example/sub/cancel", "POST payments.example/sub/resume" -> subscription(ex)
            "GET payments.example/page/checkout", "GET payments.example/page/portal" ->
                reply(ex, 200, "<html><body>Payment page stand-in: this machine takes no payments.</body></html>", "text/html")
            "POST auth.example/oauth/initiate" -> if (field("app_key") != APP_KEY) reply(ex, 401, error("unknown_app")) else {
                val code = UUID.randomUUID().toString()
                challenges[code] = field("code_challenge")
                reply(ex, 200, """{"authUrl":"https://auth.example/oauth/authorize?code=$code"}""")
            }
            // The sign-in page: signs the one account in and sends the browser back to the app with the code.
            "GET auth.example/oauth/authorize" -> {
                ex.responseHeaders.add("Location", "${Endpoints.CALLBACK_SCHEME}://auth?${ex.requestURI.rawQuery}")
                reply(ex, 302, "")
            }
            "POST auth.example/oauth/token" -> {
                val challenge = challenges.remove(field("code"))
                if (field("app_key") != APP_KEY || challenge == null || challenge != s256(field("code_verifier"))) {
                    reply(ex, 400, error("invalid_grant"))
                } else {
                    reply(ex, 200, """{"access_token":"${token(accessTokens)}","refresh_token":"${token(refreshTokens)}",""" +
                        """"user":{"email":"$EMAIL"}}""")
                }
            }
            "POST auth.example/oauth/refresh" ->
                if (field("app_key") != APP_KEY || field("refresh_token") !in refreshTokens) reply(ex, 401, error("invalid_grant"))
                else reply(ex, 200, """{"access_token":"${token(accessTokens)}","expires_in":3600}""")
            "GET updates.example/app/latest" -> if (!apk.exists()) reply(ex, 404, error("no_release")) else {
                val badging = ProcessBuilder("aapt", "dump", "badging", apk.path).start().inputStream.bufferedReader().readText()
                val version = Regex("versionName='([^']*)'").find(badging)!!.groupValues[1]
                reply(ex, 200, """{"versionName":"$version","notes":"The newest build.","minVersionName":"",""" +
                    """"downloadUrl":"https://updates.example/app/app-update.apk"}""")
            }
            "GET updates.example/app/app-update.apk" -> {
                ex.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
                ex.sendResponseHeaders(200, apk.length())
                ex.responseBody.use { out -> apk.inputStream().use { it.copyTo(out) } }
            }
            "POST us.aptabase.com/api/v0/events" -> {
                Json.parseToJsonElement(body).jsonArray.mapTo(events) { it.toString() }
                reply(ex, 200, "{}")
            }
            "POST toolkit.ixverix.com/v2/vercel/v1/chat/completions" ->
                if (failScan) { failScan = false; reply(ex, 503, error("unavailable")) } else reply(ex, 200, CardReaderGateway.answer(body))
            else -> reply(ex, 404, error("not_found"))
        }
    }

    /** The backend's calls for the signed-in account: status, checkout and portal pages, cancel and resume. */
    private fun subscription(ex: HttpExchange) {
        if (ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ") !in accessTokens) {
            return reply(ex, 401, error("unauthorized"))
        }
        when (ex.requestURI.path) {
            "/sub/status" -> reply(ex, 200, """{"configured":true,"active":$paid,"inTrial":false,"willRenew":$willRenew,""" +
                """"periodEnd":${if (paid) periodEnd else null},"trialUsed":false}""")
            "/sub/checkout" -> if (paid) reply(ex, 409, error("already_subscribed"))
                else reply(ex, 200, """{"url":"https://payments.example/page/checkout"}""")
            "/sub/portal" -> if (paid) reply(ex, 200, """{"url":"https://payments.example/page/portal"}""")
                else reply(ex, 404, error("no_customer"))
            else -> if (!paid) reply(ex, 404, """{"ok":false,"error":"no_subscription"}""") else {
                willRenew = ex.requestURI.path == "/sub/resume"
                reply(ex, 200, """{"ok":true,"willRenew":$willRenew,"periodEnd":$periodEnd}""")
            }
        }
    }

    private fun token(into: MutableSet<String>) = UUID.randomUUID().toString().also { into.add(it) }

    private fun s256(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))

    private fun error(reason: String) = buildJsonObject { put("error", reason) }.toString()

    private fun reply(ex: HttpExchange, code: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }
}
