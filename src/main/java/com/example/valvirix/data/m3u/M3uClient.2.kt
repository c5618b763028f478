package com.example.valvirix.data.m3u

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRedirect
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.UserAgent
import io.ktor.utils.io.charsets.name
import io.ktor.utils.io.core.String
import java.net.SocketTimeoutException
import java.nio.charset.Charset
import java.util.concurrent.CancellationException

private const val CHUNK_BYTES = 64 * 1024

private const val SNIFF_BYTES = 4 * 1024

private const val HEADER_WINDOW_BYTES = 8 * 1024

private const val NEWLINE = '\n'.code.toByte()

fun defaultM3uClient(): HttpClient = HttpClient {
    installM3uDefaults()
}

fun HttpClientConfig<*>.installM3uDefaults() {
    // Non-2xx responses throw ResponseException, which asM3uException maps to a Kind.
    expectSuccess = true
    install(UserAgent) { agent = "VLC/3.0.20 LibVLC/3.0.20" }
    // HTTPS-to-HTTP redirects are refused; redirects are followed for any method, not only GET and
    // HEAD.
    install(HttpRedirect) { allowHttpsDowngrade = false; checkHttpMethod = false }
    install(HttpTimeout) {
        connectTimeoutMillis = 20_000
        socketTimeoutMillis = 60_000
        // No overall request cap, so a large playlist can keep streaming; stalls are bounded by
        // the socket timeout instead.
        requestTimeoutMillis = Long.MAX_VALUE
    }
}

/**
 * Picks the decoding charset: a BOM always wins, a missing declaration means UTF-8, and a
 * Latin-family or ASCII declaration is overridden when the bytes are valid UTF-8 with at least one
 * multi-byte char.
 */
internal fun resolveCharset(declared: Charset?, head: ByteArray): SniffedCharset {
    bomCharset(head)?.let { return it }
    if (declared == null) return SniffedCharset(Charsets.UTF_8, bom = 0, utf8 = true)
    val name = declared.name.lowercase()
    val looksLatin = name.startsWith("iso-8859") || name.startsWith("windows-1252") ||
        name == "us-ascii"
    return if (looksLatin && looksLikeUtf8(head)) {
        SniffedCharset(Charsets.UTF_8, bom = 0, utf8 = true)
    } else {
        SniffedCharset(declared, bom = 0, utf8 = true)
    }
}

/**
 * The 3-byte UTF-8 BOM is tested first; bom is the prefix length to skip before decoding.
 */
private fun bomCharset(head: ByteArray): SniffedCharset? = when {
    head.size >= 3 && head[0] == 0xEF.toByte() &&
        head[1] == 0xBB.toByte() && head[2] == 0xBF.toByte() ->
        SniffedCharset(Charsets.UTF_8, bom = 3, utf8 = true)
    head.size >= 2 && head[0] == 0xFF.toByte() && head[1] == 0xFE.toByte() -> utf16("UTF-16LE")
    head.size >= 2 && head[0] == 0xFE.toByte() && head[1] == 0xFF.toByte() -> utf16("UTF-16BE")
    else -> null
}

/**
 * If the platform lacks the UTF-16 charset, falls back to UTF-8 but still skips the 2-byte BOM.
 */
private fun utf16(name: String): SniffedCharset = runCatching {
    SniffedCharset(charset = Charset.forName(name), bom = 2, utf8 = false)
}.getOrElse { SniffedCharset(Charsets.UTF_8, bom = 2, utf8 = true) }

internal fun decodeBytes(bytes: ByteArray, length: Int, charset: Charset): String =
    String(bytes, 0, length, charset)

/** True when [bytes] is structurally valid UTF-8 with at least one multi-byte char. */
private fun looksLikeUtf8(bytes: ByteArray): Boolean {
    var sawMultibyte = false
    var i = 0
    while (i < bytes.size) {
        val b = bytes[i].toInt() and 0xFF
        val extra = when {
            b < 0x80 -> 0
            // 0xC0 and 0xC1 are excluded as overlong leads, and leads above 0xF4 would exceed
            // U+10FFFF.
            b in 0xC2..0xDF -> 1
            b in 0xE0..0xEF -> 2
            b in 0xF0..0xF4 -> 3
            else -> return false // invalid lead byte
        }
        if (i + extra >= bytes.size) return sawMultibyte // truncated tail — give benefit of doubt
        for (k in 1..extra) {
            if (bytes[i + k].toInt() and 0xC0 != 0x80) return false
        }
        if (extra > 0) sawMultibyte = true
        i += extra + 1
    }
    return sawMultibyte
}

/**
 * Returns this unchanged when count <= 0, otherwise a new array; count must not exceed more.size.
 */
internal fun ByteArray.append(more: ByteArray, count: Int): ByteArray {
    if (count <= 0) return this
    val out = copyOf(size + count)
    more.copyInto(out, destinationOffset = size, startIndex = 0, endIndex = count)
    return out
}

/**
 * Returns -1 when the byte is absent.
 */
internal fun ByteArray.lastIndexOfByte(value: Byte): Int {
    for (i in lastIndex downTo 0) if (this[i] == value) return i
    return -1
}

internal fun String.hasPlaylistMarker(): Boolean =
    contains("#EXTM3U", ignoreCase = true) || contains("#EXTINF", ignoreCase = true)

internal fun Throwable.asM3uException(): Throwable = when (this) {
    is M3uException -> this
    // Never swallow cancellation.
    is CancellationException -> this
    is ResponseException ->
        M3uException(statusKind(response.status.value), httpStatus = response.status.value)
    is HttpRequestTimeoutException, is ConnectTimeoutException, is SocketTimeoutException ->
        M3uException(M3uException.Kind.Timeout)
    else -> M3uException(M3uException.Kind.Network)
}

/**
 * Any other status, such as 400 or 429, becomes NotAPlaylist.
 */
private fun statusKind(status: Int): M3uException.Kind = when (status) {
    401, 403, 407 -> M3uException.Kind.Auth
    404, 410 -> M3uException.Kind.NotFound
    in 500..599 -> M3uException.Kind.ServerError
    else -> M3uException.Kind.NotAPlaylist
}
