package com.example.valvirix.data.license

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.valvirix.data.netLog
import com.example.valvirix.data.serverUrl
import com.example.valvirix.data.workerHttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import kotlin.text.Regex

// Support + news links. Resolved once per process from the public support endpoint
// instead of relying only on the baked-in values.
//
//  - FAIL-SAFE: any network error, non-2xx, or malformed JSON keeps the baked fallback.
//  - A fetched link is applied ONLY if it matches the strict t.me shape, else the baked
//    fallback is kept, so a bad response cannot make the app open an arbitrary URL.
object SupportLinks {

    // Baked-in fallbacks, so the app works with zero network.
    private const val TELEGRAM = "https://t.me/ExampleSupport"
    private const val NEWS = "https://t.me/ExampleNews"

    /** The public support endpoint. */
    const val SUPPORT_URL = "https://support-host.example/api/support"

    // Strict allowlist for fetched links: an https t.me URL with a sane handle.
    private val TELEGRAM_LINK =
        Regex("""^https://t\.me/[A-Za-z0-9_]{5,32}$""")

    /**
     * Compose state, so UI reading these recomposes when a fetch replaces them.
     */
    var telegram by mutableStateOf(TELEGRAM)
        private set
    var news by mutableStateOf(NEWS)
        private set

    private var resolved = false
    private var inFlight = false
    internal var fetchDisabledForTest = false

    /** Resolve the links once per process; silently keep the baked fallback on any
     *  failure. No-op while a fetch is running, after success, or when fetching is
     *  disabled for tests. */
    suspend fun refresh() {
        if (resolved || inFlight || fetchDisabledForTest) return
        inFlight = true
        val client = workerHttpClient()
        try {
            val resp = client.get(serverUrl("support", SUPPORT_URL))
            // A non-2xx response returns without setting resolved, so a later refresh tries again;
            // finally still clears inFlight and closes the client.
            if (!resp.status.isSuccess()) return
            val body: SupportResponse = resp.body()
            telegram = accept(body.telegram, TELEGRAM)
            news = accept(body.telegramChannel, NEWS)
            // Set even when a link was rejected, so a rejected link is not refetched.
            resolved = true
        } catch (t: Throwable) {
            netLog("support links fetch failed", t) // keep the baked fallback
        } finally {
            inFlight = false
            client.close()
        }
    }

    internal fun accept(value: String, fallback: String): String =
        if (TELEGRAM_LINK.matches(value)) value else fallback
}
