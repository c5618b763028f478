package com.example.valvirix.data.m3u

import io.ktor.http.decodeURLQueryComponent

/**
 * Detects an Xtream login from a `get.php` URL carrying `username` and `password` query
 * parameters. Returns null when the URL is not such a link.
 */
fun parseXtreamGetPhp(url: String): XtreamUrl? {
    if (!url.contains("get.php", ignoreCase = true)) return null
    // The username needs at least one character; the password may be empty, as in "&password=".
    val user = Regex("""[?&]username=([^&#]+)""").find(url)?.groupValues?.getOrNull(1) ?: return null
    val pass = Regex("""[?&]password=([^&#]*)""").find(url)?.groupValues?.getOrNull(1) ?: return null
    val host = Regex("""://([^:/?#]+)""").find(url)?.groupValues?.getOrNull(1) ?: return null
    val ssl = url.startsWith("https", ignoreCase = true)
    // With no explicit port, this uses 443 for an https prefix and 80 otherwise.
    val port = Regex("""://[^:/?#]+:(\d+)""").find(url)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: if (ssl) 443 else 80
    return XtreamUrl(host, port, ssl, percentDecode(user), percentDecode(pass))
}

private fun percentDecode(value: String): String {
    // Decodes %XX escapes only; on a malformed escape the raw value is kept.
    if ('%' !in value) return value
    return runCatching { value.decodeURLQueryComponent() }.getOrDefault(value)
}

/**
 * Fix what providers actually send: invisible marks pasted from forum posts or messengers,
 * stray internal whitespace, and forgotten `http://` — plus reject non-URL text before a
 * network fetch. Returns null when the input can't be a playlist URL.
 */
fun normalizeM3uUrl(raw: String): String? {
    val cleaned = buildString(raw.length) {
        // Whitespace inside the text is removed too, so "host.tv :8080" becomes "host.tv:8080".
        for (c in raw) if (!c.isWhitespace() && !c.isInvisibleMark()) append(c)
    }
    if (cleaned.isEmpty()) return null
    // Bare `host:port/get.php` gets http:// prepended. Only accept it when the text LOOKS
    // like host:port (label.tld or a port suffix), so garbage like "not a url" is still
    // rejected.
    val hadScheme = "://" in cleaned
    val withScheme = if (hadScheme) cleaned else "http://$cleaned"
    val scheme = withScheme.substringBefore("://").lowercase()
    if (scheme != "http" && scheme != "https") return null
    val authority = withScheme.substringAfter("://")
        .substringBefore('/').substringBefore('?').substringBefore('#')
    // Drops any user@ part so only host and port are checked.
    val hostPort = authority.substringAfterLast('@')
    val host = hostPort.substringBefore(':')
    if (host.isBlank()) return null
    // Without a scheme, require a dotted host or a port ("providerhost:8080/…").
    if (!hadScheme && "." !in host && ":" !in hostPort) return null
    // Host and port are only checked; the result is the cleaned input plus any added scheme.
    return withScheme
}

// Zero-width / bidi marks that pasted text carries invisibly (U+200B–U+200F,
// U+202A–U+202E, U+2066–U+2069, BOM).
private fun Char.isInvisibleMark(): Boolean =
    code in 0x200B..0x200F ||
        code in 0x202A..0x202E ||
        code in 0x2066..0x2069 ||
        code == 0xFEFF

fun m3uLoginRoute(url: String): M3uRoute =
    parseXtreamGetPhp(url)?.let { M3uRoute.Xtream(it) } ?: M3uRoute.Flat(url)
