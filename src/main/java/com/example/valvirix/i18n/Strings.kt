package com.example.valvirix.i18n

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

import com.example.valvirix.data.m3u.M3uException
import com.example.valvirix.data.m3u.stringKey
import com.example.valvirix.data.xtream.ProviderRefusal
import com.example.valvirix.data.xtream.XtreamAuthException
import com.example.valvirix.platform.nowEpochSeconds
import com.example.valvirix.ui.screens.formatEpochDate

/** The language the UI is currently displaying in. */
val LocalLanguage = staticCompositionLocalOf { Language.EN }

/** Loaded from the shipped catalog file on first use. */
private val catalog: Map<Language, Map<String, String>> by lazy { loadCatalog() }

/** Looks up a translated string for the current UI language. */
@Composable
fun tr(key: String): String {
    val lang = LocalLanguage.current
    return translate(lang, key)
}

/** [tr] with the key as receiver: `"act_play".tr()`. */
@Composable
@JvmName("trKey")
fun String.tr(): String = tr(this)

/** Resolves [key] for [lang], falling back to English, then the key itself. */
fun translate(lang: Language, key: String): String =
    catalog[lang]?.get(key) ?: catalog[Language.EN]?.get(key) ?: key

/** Turns any error into translated, human-readable text. Handles the typed
 * [M3uException], [XtreamAuthException] and plain network/DNS/timeout message
 * text, falling back to a generic message. */
fun friendlyError(lang: Language, t: Throwable?): String {
    // The typed M3U exceptions translate per kind; HTTP keeps its dynamic status code.
    if (t is M3uException) {
        val s = translate(lang, t.kind.stringKey)
        // With a status of 404, "HTTP error ({0})" becomes "HTTP error (404)". Without a status,
        // the exact " ({0})" text is dropped, giving "HTTP error". A translation spaced any other
        // way keeps its placeholder.
        return t.httpStatus?.let { s.replace("{0}", it.toString()) } ?: s.replace(" ({0})", "")
    }
    // A refused Xtream login gets the reason the provider gave back
    // ( expired / banned / disabled ).
    if (t is XtreamAuthException) return providerRefusalMessage(lang, t)

    // A null throwable or null message gives an empty string, which matches nothing and falls to
    // err_generic.
    val m = t?.message.orEmpty().lowercase()
    // Order matters, because the first match wins. "connect timed out" becomes err_timeout, not
    // err_network, and a message naming both 403 and a host reads as err_auth.
    val key = when {
        "timeout" in m || "timed out" in m -> "err_timeout"
        // A 401/403 or an authorization wording reads as bad credentials.
        "401" in m || "403" in m || "unauthor" in m || "forbidden" in m || "credential" in m -> "err_auth"
        // Codeless network failures and unresolvable hosts.
        "host" in m || "unresolved" in m || "network" in m ||
            "unreachable" in m || "refused" in m || "socket" in m || "resolve" in m ||
            // TLS / handshake failures.
            "ssl" in m || "handshake" in m ||
            // Connect-time wording ( ' Failed to connect to <host> ' ).
            "connect to" in m || "connect timed" in m ||
            "failed to connect" in m || "unable to connect" in m ||
            // An established connection dropped mid-transfer surfaces as a bare
            // ' Connection reset ' / ' Connection abort '.
            "connection reset" in m || "connection abort" in m -> "err_network"
        else -> "err_generic"
    }
    return translate(lang, key)
}

/**
 * Both reason and lapsedAt take the same nowSec, so the kind of refusal and the date shown agree.
 */
fun providerRefusalMessage(lang: Language, e: XtreamAuthException, nowSec: Long = nowEpochSeconds()): String =
    when (e.reason(nowSec)) {
        ProviderRefusal.Disabled -> translate(lang, "err_account_disabled")
        ProviderRefusal.Banned -> translate(lang, "err_account_banned")
        ProviderRefusal.Expired -> {
            // Name the date when the provider reported one.
            val at = e.lapsedAt(nowSec)
            if (at != null) translate(lang, "err_account_expired_on")
                .replace("{0}", formatEpochDate(at))
            else translate(lang, "err_account_expired")
        }
        ProviderRefusal.NotAccepted -> translate(lang, "err_auth")
    }
