/*
 * Manages a paid subscription that is tied to an OAuth sign-in using PKCE. At construction it
 * restores the last known status from a private preferences file, then fetches backend config in
 * the background. Its public methods run sign-in, token refresh, checkout, billing portal and
 * renewal calls over a Ktor client and publish every outcome through one StateFlow. The work runs
 * on an IO scope with a SupervisorJob. Most user actions share an isBusy flag to refuse a second
 * start while one is running, and they report results through errorMessage or infoMessage, which
 * consumeMessages clears. signIn must run before handleCallback in the same process, because the
 * PKCE verifier is held only in memory.
 */
package com.ixverix.bingobuddy.data

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import com.ixverix.bingobuddy.util.Analytics
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonPrimitive

/**
 * Keeps track of the user's subscription and the Google sign-in it is tied to.
 */
class SubscriptionManager private constructor(context: Context) {

    /**
     * One private file holds both the cached subscription status and the sign-in tokens, under the
     * KEY_ constants defined in the companion.
     */
    private val prefs = context.getSharedPreferences("bingo_buddy_auth", Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys lets server responses carry extra fields without throwing
     * SerializationException, and encodeDefaults makes request bodies include properties left at
     * their default values.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Connect and socket timeouts are both 15 seconds. A timeout surfaces as an exception, which
     * each caller's try or runCatching handles.
     */
    private val http = HttpClient(Android) {
        engine {
            connectTimeout = 15_000
            socketTimeout = 15_000
        }
        // Installing content negotiation with the same Json instance is what lets setBody
        // serialize the request objects as JSON.
        install(ContentNegotiation) { json(json) }
    }

    /**
     * With a SupervisorJob, one failing child coroutine does not cancel the others. The scope
     * lives as long as this singleton instance.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * All mutations go through update, so coroutines running at the same time do not overwrite
     * each other's field changes.
     */
    private val _state = MutableStateFlow(SubscriptionState())
    val state: StateFlow<SubscriptionState> = _state.asStateFlow()

    /**
     * The verifier is set in signIn and read and cleared in handleCallback. If the process
     * restarts in between, the callback finds null and ignores the returned code.
     */
    private var pendingVerifier: String? = null
    /**
     * Starts at the default, is replaced by the cached value, and is replaced again whenever the
     * server config sends a non-blank URL.
     */
    private var authUrl: String = DEFAULT_AUTH_URL
    /**
     * Stays empty until the cache or the config supplies a value. Sign-in and token refresh reload
     * the config first while it is blank.
     */
    private var appKey: String = ""

    /**
     * The cache is restored synchronously, so the state already holds values before anyone
     * collects it. The config fetch follows asynchronously.
     */
    init {
        restoreCache()
        scope.launch { loadConfig() }
    }

    /**
     * Uses two separate coroutines, so a config failure does not stop the status check. Status is
     * requested only when the state reports a signed-in user.
     */
    fun refresh() {
        scope.launch { loadConfig() }
        scope.launch { if (_state.value.isSignedIn) refreshStatus() }
    }

    private fun restoreCache() {
        val active = prefs.getBoolean(KEY_ACTIVE, false)
        // A stored 0 means there is no period end, so it becomes null.
        val periodEnd = prefs.getLong(KEY_PERIOD_END, 0L).takeIf { it > 0 }
        // Example: a period that ended at noon yesterday plus 24 hours of grace gives noon today.
        // After that time, the cached active flag is reported as false until the server confirms
        // it. A cache with no period end keeps its active flag as stored.
        val effectiveActive = if (active && periodEnd != null &&
            periodEnd + OFFLINE_GRACE_MS < System.currentTimeMillis()
        ) false else active // don't trust a cache older than the grace period
        _state.update {
            it.copy(
                isConfigured = prefs.getBoolean(KEY_CONFIGURED, false),
                isActive = effectiveActive,
                isInTrial = prefs.getBoolean(KEY_IN_TRIAL, false),
                willRenew = prefs.getBoolean(KEY_WILL_RENEW, true),
                periodEndMs = periodEnd,
                priceText = prefs.getString(KEY_PRICE_TEXT, null) ?: DEFAULT_PRICE,
                interval = prefs.getString(KEY_INTERVAL, null) ?: "month",
                trialDays = prefs.getInt(KEY_TRIAL_DAYS, 7),
                signedInEmail = prefs.getString(KEY_EMAIL, null),
            )
        }
        // The cached URL and key replace the built-in defaults, so calls made before the config
        // arrives use the last known server values.
        authUrl = prefs.getString(KEY_AUTH_URL, null) ?: authUrl
        appKey = prefs.getString(KEY_APP_KEY, null) ?: appKey
    }

    /**
     * Persists only the status fields, not the tokens or email, so restoreCache can reuse them
     * offline. A null period end is stored as 0, which restoreCache reads back as null.
     */
    private fun cacheStatus() {
        val s = _state.value
        prefs.edit()
            .putBoolean(KEY_CONFIGURED, s.isConfigured)
            .putBoolean(KEY_ACTIVE, s.isActive)
            .putBoolean(KEY_IN_TRIAL, s.isInTrial)
            .putBoolean(KEY_WILL_RENEW, s.willRenew)
            .putLong(KEY_PERIOD_END, s.periodEndMs ?: 0L)
            .putString(KEY_PRICE_TEXT, s.priceText)
            .putString(KEY_INTERVAL, s.interval)
            .putInt(KEY_TRIAL_DAYS, s.trialDays)
            .apply()
    }

    // ---------------------------------------------------------------- config

    private suspend fun loadConfig() {
        // Any network or parsing failure ends up in onFailure and is only logged. The current URL,
        // key and state are left unchanged.
        runCatching {
            val body = http.get("$BACKEND/sub/config").bodyAsText()
            json.decodeFromString<SubConfigDto>(body)
        }.onSuccess { dto ->
            if (dto.authUrl.isNotBlank()) authUrl = dto.authUrl
            if (dto.appKey.isNotBlank()) appKey = dto.appKey
            // If the price is missing, the previous price text and interval are kept. The trial
            // length is raised to at least 1, so a server value of 0 shows as 1 day.
            _state.update { s ->
                s.copy(
                    isConfigured = dto.configured,
                    priceText = dto.price?.let { formatPrice(it) } ?: s.priceText,
                    interval = dto.price?.interval ?: s.interval,
                    trialDays = dto.trialDays.coerceAtLeast(1),
                )
            }
            // Persisting these means the next launch starts with the server's values even when
            // offline.
            prefs.edit().putString(KEY_AUTH_URL, authUrl)
                .putString(KEY_APP_KEY, appKey).apply()
            cacheStatus()
        }.onFailure { Log.w(TAG, "Config check failed", it) }
    }

    /**
     * The amount is in minor units: 499 with "usd" becomes "$4.99", and 12900 with "sek" becomes
     * "SEK 129.00". Locale.US keeps the decimal point whatever the device locale.
     */
    private fun formatPrice(price: SubscriptionPrice): String {
        val amount = price.amount / 100.0
        val formatted = String.format(Locale.US, "%.2f", amount)
        return when (price.currency.lowercase()) {
            "usd", "aud", "cad", "nzd" -> "$$formatted"
            "eur" -> "€$formatted"
            "gbp" -> "£$formatted"
            else -> "${price.currency.uppercase()} $formatted"
        }
    }

    // --------------------------------------------------------------- sign-in

    /** Opens Google sign-in in the browser (PKCE flow). */
    fun signIn(activity: Activity) {
        // The busy guard stops a double tap from starting two flows that would overwrite each
        // other's pendingVerifier.
        if (_state.value.isBusy) return
        Analytics.track("signin_started")
        setBusy(true)
        scope.launch {
            try {
                // If the config has not arrived yet, it is fetched once more. The request then
                // goes ahead with whatever appKey holds afterward.
                if (appKey.isBlank()) loadConfig()
                // The verifier is stored before the request so that handleCallback can pair it
                // with the code that comes back.
                val verifier = randomVerifier()
                pendingVerifier = verifier
                // Only the SHA-256 challenge is sent here. The verifier itself goes out later, in
                // the token exchange.
                val response = http.post("$authUrl/oauth/initiate") {
                    contentType(ContentType.Application.Json)
                    setBody(OAuthInitiate(appKey = appKey, codeChallenge = challenge(verifier)))
                }
                val dto = json.decodeFromString<InitiateDto>(response.bodyAsText())
                val url = dto.authUrl
                // A response with no sign-in URL means the server refused. Its HTTP status is
                // included in the user-facing error.
                if (url.isNullOrBlank()) {
                    setBusy(false)
                    Log.w(TAG, "Sign-in start refused: HTTP ${response.status.value} ${dto.error ?: ""}")
                    Analytics.problem("signin", "no_auth_url_${response.status.value}")
                    message(error = "Google sign-in couldn't start (code ${response.status.value}). Please try again in a moment.")
                } else {
                    // Busy is cleared before the browser opens, because sign-in finishes later in
                    // handleCallback when the deep link returns.
                    setBusy(false)
                    openBrowser(activity, url)
                }
            } catch (e: Exception) {
                setBusy(false)
                Log.w(TAG, "Sign-in could not start", e)
                Analytics.problem("signin", "initiate_failed")
                message(error = "Couldn't open Google sign-in. Check your connection and try again.")
            }
        }
    }

    /** Handles the deep link that returns from sign-in or checkout. */
    fun handleCallback(uri: Uri?) {
        // The host "subscription" marks a return from checkout. That path needs no verifier, so it
        // only refreshes the status.
        if (uri?.host == "subscription") {
            Analytics.track("checkout_returned")
            refreshStatus() // checkout return — pick up the new status
            return
        }
        // A null uri gives an empty code, which takes the early-return branch below.
        val code = uri?.getQueryParameter("code").orEmpty()
        val verifier = pendingVerifier
        // A callback without a code, or without a pending verifier, ends the flow and clears the
        // verifier. A message is shown only when the link carries an error parameter; otherwise
        // nothing is reported.
        if (code.isBlank() || verifier == null) {
            pendingVerifier = null
            if (uri?.getQueryParameter("error") != null) {
                Analytics.track("signin_cancelled")
                message(error = "Sign-in was cancelled.")
            }
            return
        }
        // The verifier is cleared before the exchange, so a repeated deep link with the same code
        // finds null and is ignored.
        pendingVerifier = null
        setBusy(true)
        scope.launch {
            try {
                // Sending the verifier lets the server check it against the challenge sent in
                // signIn.
                val response = http.post("$authUrl/oauth/token") {
                    contentType(ContentType.Application.Json)
                    setBody(OAuthToken(appKey = appKey, code = code, codeVerifier = verifier))
                }
                val dto = json.decodeFromString<TokenDto>(response.bodyAsText())
                val access = dto.accessToken
                if (access.isNullOrBlank()) {
                    Log.w(TAG, "Token exchange refused: HTTP ${response.status.value} ${dto.error ?: ""}")
                    Analytics.problem("signin", "no_token_${response.status.value}")
                    message(error = "Google sign-in didn't complete. Please try again.")
                    return@launch
                }
                // A refresh token from an earlier sign-in is kept if the server omits a new one.
                // Expiry is set with the fixed one-hour ACCESS_TOKEN_TTL_MS.
                prefs.edit()
                    .putString(KEY_ACCESS, access)
                    .putString(KEY_REFRESH, dto.refreshToken ?: prefs.getString(KEY_REFRESH, null))
                    .putLong(KEY_ACCESS_EXPIRES, System.currentTimeMillis() + ACCESS_TOKEN_TTL_MS)
                    .apply()
                // The email comes from the returned user object and falls back to the stored
                // email. When both are null, the message reads "Google account".
                val email = dto.user?.get("email")?.jsonPrimitive?.content
                    ?: prefs.getString(KEY_EMAIL, null)
                _state.update { it.copy(signedInEmail = email) }
                prefs.edit().putString(KEY_EMAIL, email).apply()
                Analytics.track("signin_completed")
                message(info = "Signed in as ${email ?: "Google account"}.")
                // Status can only be fetched once a token exists, so it is requested right after
                // storing one.
                refreshStatus()
            } catch (e: SerializationException) {
                Log.w(TAG, "Sign-in response unreadable", e)
                Analytics.problem("signin", "bad_response")
                message(error = "Google sign-in didn't complete. Please try again.")
            } catch (e: Exception) {
                Log.w(TAG, "Sign-in failed", e)
                Analytics.problem("signin", "token_failed")
                message(error = "Google sign-in failed. Check your connection and try again.")
            } finally {
                // Runs on every path, including the early return@launch when no token came back.
                setBusy(false)
            }
        }
    }

    /** Drops the stored Google sign-in. */
    private fun forgetSignIn() {
        // Removes the tokens and expiry. Writing a null email through putString removes that key
        // as well.
        prefs.edit().remove(KEY_ACCESS).remove(KEY_REFRESH).remove(KEY_ACCESS_EXPIRES)
            .putString(KEY_EMAIL, null).apply()
        _state.update { it.copy(signedInEmail = null) }
    }

    /** Formats an HTTP status with the server's reason, cut to 60 characters. */
    private fun shortCode(status: Int, serverError: String): String =
        "$status: ${serverError.take(60)}"

    /**
     * Clears the same data as forgetSignIn, and also clears any pending error and shows a
     * signed-out notice. The subscription status fields are left as they are.
     */
    fun signOut() {
        Analytics.track("signed_out")
        prefs.edit().remove(KEY_ACCESS).remove(KEY_REFRESH).remove(KEY_ACCESS_EXPIRES)
            .putString(KEY_EMAIL, null).apply()
        _state.update { it.copy(signedInEmail = null, errorMessage = null, infoMessage = "Signed out.") }
    }

    // ------------------------------------------------------------- sessions

    private suspend fun validAccessToken(forceRefresh: Boolean = false): String? {
        // Without a refresh token the user counts as not signed in: the method returns null and
        // makes no network call.
        val refresh = prefs.getString(KEY_REFRESH, null) ?: return null
        val cached = prefs.getString(KEY_ACCESS, null)
        val expires = prefs.getLong(KEY_ACCESS_EXPIRES, 0L)
        // A cached token is reused while more than one minute of its lifetime remains. A token
        // expiring at 10:00:30 is used until 09:59:30. forceRefresh skips this check after the
        // server returns 401.
        if (!forceRefresh && cached != null && expires - 60_000 > System.currentTimeMillis()) {
            return cached
        }
        if (appKey.isBlank()) loadConfig()
        // This method catches nothing. Network and parsing exceptions propagate to the callers,
        // which wrap it in try or runCatching.
        val response = http.post("$authUrl/oauth/refresh") {
            contentType(ContentType.Application.Json)
            setBody(OAuthRefresh(appKey = appKey, refreshToken = refresh))
        }
        val dto = json.decodeFromString<RefreshDto>(response.bodyAsText())
        // If the response has no access token, the method returns null and leaves the stored
        // refresh token in place.
        val access = dto.accessToken ?: return null
        prefs.edit()
            .putString(KEY_ACCESS, access)
            .putLong(KEY_ACCESS_EXPIRES, System.currentTimeMillis() + (dto.expiresIn ?: 3600) * 1000)
            .apply()
        return access
    }

    // ------------------------------------------------------------- checkout

    fun startCheckout(activity: Activity) {
        // Same busy guard as signIn, so only one checkout request can be in flight.
        if (_state.value.isBusy) return
        setBusy(true)
        scope.launch {
            try {
                // A failed refresh throws into the catch below; a missing sign-in returns null,
                // which is handled here.
                val token = validAccessToken()
                if (token == null) {
                    message(error = "Please sign in with Google first, so your subscription can follow you.")
                    return@launch
                }
                var response = http.post("$BACKEND/sub/checkout") {
                    bearerAuth(token)
                    contentType(ContentType.Application.Json)
                }
                // If the access token was rejected, renew it once and retry.
                if (response.status.value == 401) {
                    // runCatching means a failed refresh falls back to handling the original 401
                    // response.
                    val renewed = runCatching { validAccessToken(forceRefresh = true) }.getOrNull()
                    if (renewed != null) {
                        response = http.post("$BACKEND/sub/checkout") {
                            bearerAuth(renewed)
                            contentType(ContentType.Application.Json)
                        }
                    }
                }
                val code = response.status.value
                val raw = response.bodyAsText()
                // A body that is not valid JSON becomes an empty CheckoutDto, which leads to the
                // no-URL branch.
                val dto = runCatching { json.decodeFromString<CheckoutDto>(raw) }
                    .getOrElse { CheckoutDto() }
                val url = dto.url
                when {
                    !url.isNullOrBlank() -> {
                        Analytics.track("checkout_opened")
                        openBrowser(activity, url)
                    }
                    else -> {
                        // Falls back to the HTTP code, for example "http_502", when the server
                        // sends no error name.
                        val serverError = dto.error ?: "http_$code"
                        Log.w(TAG, "Checkout refused: HTTP $code $raw")
                        Analytics.problem("checkout", serverError.take(40))
                        when {
                            // A 401 here means even the retry was rejected, so the stored sign-in
                            // is dropped and the user is asked to sign in again.
                            code == 401 -> {
                                forgetSignIn()
                                message(error = "Your Google sign-in has expired. Please tap Continue with Google again, then start your free days.")
                            }
                            serverError == "already_subscribed" -> {
                                // They already have a live subscription — treat as success.
                                message(info = "You already have a subscription — unlocking now.")
                                refreshStatus()
                            }
                            else -> message(error = "The payment page couldn't start (${shortCode(code, serverError)}). Please try again in a moment.")
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Checkout failed", e)
                Analytics.problem("checkout", "request_failed")
                message(error = "The payment page couldn't start. Check your connection and try again.")
            } finally {
                setBusy(false)
            }
        }
    }

    // --------------------------------------------------------------- status

    fun refreshStatus() {
        // Not guarded by isBusy and sets no user messages. It does nothing when the user is not
        // signed in.
        scope.launch {
            try {
                val token = validAccessToken() ?: return@launch
                var response = http.get("$BACKEND/sub/status") { bearerAuth(token) }
                // Renew an expired sign-in quietly rather than reporting "signed out".
                if (response.status.value == 401) {
                    val renewed = runCatching { validAccessToken(forceRefresh = true) }.getOrNull()
                    if (renewed != null) {
                        response = http.get("$BACKEND/sub/status") { bearerAuth(renewed) }
                    }
                }
                // A non-2xx response leaves both the state and the cache unchanged.
                if (response.status.value !in 200..299) {
                    val raw = response.bodyAsText()
                    Log.w(TAG, "Status refused: HTTP ${response.status.value} $raw")
                    Analytics.problem("status", "http_${response.status.value}")
                    return@launch
                }
                val dto = json.decodeFromString<SubStatusDto>(response.bodyAsText())
                // The analytics event fires only on a change from inactive to active, not on every
                // refresh.
                if (dto.active && !_state.value.isActive) {
                    Analytics.track("subscription_active", mapOf("trial" to dto.inTrial))
                }
                // Price, interval and trial days are not part of this response, so they keep their
                // values from the config.
                _state.update {
                    it.copy(
                        isConfigured = dto.configured,
                        isActive = dto.active,
                        isInTrial = dto.inTrial,
                        willRenew = dto.willRenew,
                        periodEndMs = dto.periodEnd,
                    )
                }
                // Persisting here means the next restoreCache reflects the server's latest answer.
                cacheStatus()
            } catch (e: Exception) {
                Log.w(TAG, "Status refresh failed", e)
                Analytics.problem("status", "refresh_failed")
            }
        }
    }

    // --------------------------------------------------------------- portal

    fun managePayment(activity: Activity) {
        // Follows the same token, 401-retry and error-mapping steps as startCheckout, but against
        // the portal endpoint.
        if (_state.value.isBusy) return
        setBusy(true)
        scope.launch {
            try {
                val token = validAccessToken()
                if (token == null) {
                    message(error = "Please sign in with Google first.")
                    return@launch
                }
                var response = http.post("$BACKEND/sub/portal") {
                    bearerAuth(token)
                    contentType(ContentType.Application.Json)
                }
                if (response.status.value == 401) {
                    val renewed = runCatching { validAccessToken(forceRefresh = true) }.getOrNull()
                    if (renewed != null) {
                        response = http.post("$BACKEND/sub/portal") {
                            bearerAuth(renewed)
                            contentType(ContentType.Application.Json)
                        }
                    }
                }
                val portalCode = response.status.value
                val raw = response.bodyAsText()
                // The portal response is read with the same DTO as checkout: either a url or an
                // error name.
                val dto = runCatching { json.decodeFromString<CheckoutDto>(raw) }
                    .getOrElse { CheckoutDto() }
                val url = dto.url
                if (!url.isNullOrBlank()) {
                    Analytics.track("portal_opened")
                    openBrowser(activity, url)
                } else {
                    val serverError = dto.error ?: "http_$portalCode"
                    Log.w(TAG, "Portal refused: HTTP $portalCode $raw")
                    Analytics.problem("portal", serverError.take(40))
                    when {
                        portalCode == 401 -> {
                            forgetSignIn()
                            message(error = "Your Google sign-in has expired. Please sign in again.")
                        }
                        // A "no_customer" error name gets its own explanation instead of the
                        // generic code message.
                        serverError == "no_customer" ->
                            message(error = "No payment details found for this account yet.")
                        else -> message(error = "The payment page couldn't open (${shortCode(portalCode, serverError)}). Please try again in a moment.")
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Portal failed", e)
                Analytics.problem("portal", "request_failed")
                message(error = "The payment page couldn't open. Check your connection and try again.")
            } finally {
                setBusy(false)
            }
        }
    }

    // --------------------------------------------------------- cancel/resume

    fun cancel() = setRenewalGuarded(cancel = true)

    fun resume() = setRenewalGuarded(cancel = false)

    /**
     * cancel set to true posts to /sub/cancel, and false posts to /sub/resume. Both share the busy
     * guard and the message handling.
     */
    private fun setRenewalGuarded(cancel: Boolean) {
        if (_state.value.isBusy) return
        setBusy(true)
        scope.launch {
            try {
                val token = validAccessToken()
                // Returns without a message when not signed in, unlike checkout and portal.
                if (token == null) { setBusy(false); return@launch }
                val endpoint = if (cancel) "/sub/cancel" else "/sub/resume"
                val response = http.post("$BACKEND$endpoint") {
                    bearerAuth(token)
                    contentType(ContentType.Application.Json)
                }
                // Unlike checkout, a body that cannot be parsed throws into the catch below.
                val dto = json.decodeFromString<UpdateDto>(response.bodyAsText())
                if (dto.ok) {
                    Analytics.track(if (cancel) "subscription_cancelled" else "subscription_resumed")
                    // The period end keeps its previous value when the server omits it.
                    _state.update { it.copy(willRenew = dto.willRenew, periodEndMs = dto.periodEnd ?: it.periodEndMs) }
                    cacheStatus()
                    message(info = if (cancel)
                        "Your subscription will end on its renewal date. No more charges after that."
                    else "Great — your subscription will keep renewing.")
                } else {
                    message(error = "That didn't work. Please try again in a moment.")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Update failed", e)
                Analytics.problem("renewal", if (cancel) "cancel_failed" else "resume_failed")
                message(error = "That didn't work. Check your connection and try again.")
            } finally {
                setBusy(false)
            }
        }
    }

    /**
     * Clears both messages so the same notice is not shown again.
     */
    fun consumeMessages() {
        _state.update { it.copy(errorMessage = null, infoMessage = null) }
    }

    // -------------------------------------------------------------- helpers

    private fun message(error: String? = null, info: String? = null) {
        // Both fields are written together, so a new error clears an earlier info message and the
        // reverse.
        _state.update { it.copy(errorMessage = error, infoMessage = info) }
    }

    private fun setBusy(busy: Boolean) {
        _state.update { it.copy(isBusy = busy) }
    }

    /** Opens [url] in a Custom Tab. */
    private fun openBrowser(activity: Activity, url: String) {
        val safeUri = URLEncoder.encode(url, "UTF-8")
        Log.d(TAG, "Opening browser (sanity ${Uri.parse("about:blank").buildUpon().path(safeUri)})")
        // The page opens in a Custom Tab launched from the given activity.
        CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
    }

    /**
     * 32 random bytes encode to a 43-character URL-safe base64 string without padding, which is
     * the shortest verifier length PKCE allows.
     */
    private fun randomVerifier(): String {
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
    }

    private fun challenge(verifier: String): String {
        // The challenge is base64url(SHA-256(verifier)) with no padding, the PKCE S256 method. The
        // verifier is already ASCII, so encoding it as US-ASCII loses nothing.
        val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII))
        return Base64.encodeToString(digest, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
    }

    companion object {
        private const val TAG = "SubscriptionManager"

        /**
         * Base URL for the subscription endpoints. Request paths such as /sub/status are appended
         * to it.
         */
        private const val BACKEND = "https://payments.example"

        private const val DEFAULT_AUTH_URL =
            "https://auth.example"

        /**
         * The price text shown until a config with a price arrives.
         */
        private const val DEFAULT_PRICE = "$4.99"
        /**
         * 24 hours, or 86,400,000 ms, of trust in a cached active flag after its period end.
         */
        private const val OFFLINE_GRACE_MS = 24 * 60 * 60 * 1000L
        /**
         * One hour, or 3,600,000 ms, the lifetime assumed for the access token returned at
         * sign-in.
         */
        private const val ACCESS_TOKEN_TTL_MS = 60 * 60 * 1000L

        /**
         * These preference keys are shared by restoreCache, cacheStatus and the token code, so
         * renaming one loses data that is already stored.
         */
        private const val KEY_CONFIGURED = "configured"
        private const val KEY_ACTIVE = "active"
        private const val KEY_IN_TRIAL = "in_trial"
        private const val KEY_WILL_RENEW = "will_renew"
        private const val KEY_PERIOD_END = "period_end"
        private const val KEY_PRICE_TEXT = "price_text"
        private const val KEY_INTERVAL = "interval"
        private const val KEY_TRIAL_DAYS = "trial_days"
        private const val KEY_EMAIL = "email"
        private const val KEY_ACCESS = "access_token"
        private const val KEY_REFRESH = "refresh_token"
        private const val KEY_ACCESS_EXPIRES = "access_expires_at"
        private const val KEY_AUTH_URL = "auth_url"
        private const val KEY_APP_KEY = "app_key"

        @Volatile private var instance: SubscriptionManager? = null

        /**
         * Double-checked locking creates at most one instance. The application context is kept
         * rather than an activity, and the context passed on later calls is ignored.
         */
        fun get(context: Context): SubscriptionManager =
            instance ?: synchronized(this) {
                instance ?: SubscriptionManager(context.applicationContext).also { instance = it }
            }
    }
}
