package com.example.valvirix.data.m3u

import io.ktor.client.HttpClient
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.charset
import io.ktor.http.contentType
import io.ktor.utils.io.cancel
import io.ktor.utils.io.readAvailable
import java.nio.charset.Charset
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
import java.util.concurrent.CancellationException

class M3uClient(
    /**
     * The client used for all fetches. Owned by this [M3uClient]: close it via [close] when the
     * importer goes away.
     */
    private val client: HttpClient = defaultM3uClient(),
    /**
     * Maximum accepted download size in bytes; larger responses fail as
     * [M3uException.Kind.TooLarge]. Checked while streaming, so the cap abandons the transfer
     * mid-flight rather than after a full read.
     */
    private val maxBytes: Long = 96L * 1024 * 1024,
) {

    /**
     * GET [url] and parse it into [M3uEntry]s, streaming chunk-by-chunk. The body is decoded
     * incrementally (charset resolved from the response `Content-Type` and the body prefix) and
     * fed to [M3uParser.Streaming] one complete line at a time; only the in-progress entry is kept
     * in memory. A leading BOM is stripped and a `\r\n` is handled like `\n` (lineSequence splits
     * on it).
     *
     * [onProgress], if supplied, is invoked as `(downloadedBytes, entriesParsedSoFar)` after each
     * chunk is consumed. It is called on the caller's coroutine, between reads — keep it cheap and
     * non-blocking.
     *
     * @throws M3uException on a body that never looks like an `#EXTM3U` playlist, an oversized
     *   body, an empty result, or a transport failure.
     */
    suspend fun fetch(
        url: String,
        onProgress: ((downloadedBytes: Long, entriesParsed: Int) -> Unit)? = null,
    ): List<M3uEntry> = try {
        // prepareGet keeps the body lazy: `execute` runs the readPlaylist block while the channel
        // is still readable and releases the connection afterwards.
        client.prepareGet(url).execute { response -> readPlaylist(response, onProgress) }
    } catch (t: Throwable) {
        // Every Throwable, including cancellation and M3uExceptions thrown by readPlaylist, passes
        // through asM3uException.
        throw t.asM3uException()
    }

    /**
     * The streaming read. The fatal outcomes (not-a-playlist, oversized) are thrown inside the
     * loop, and those throw sites cancel the channel so no unread body is left behind.
     */
    private suspend fun readPlaylist(
        response: HttpResponse,
        onProgress: ((downloadedBytes: Long, entriesParsed: Int) -> Unit)?,
    ): List<M3uEntry> {
        val status = response.status.value
        // A malformed header falls back to null instead of propagating.
        val contentTypeCharset = runCatching { response.contentType()?.charset() }.getOrNull()
        val contentTypeValue = runCatching { response.contentType()?.toString() }.getOrNull()
        val channel = response.bodyAsChannel()
        val parser = M3uParser.Streaming()
        // Raw bytes not yet decoded: a multibyte sequence can straddle two reads, so decoding is
        // deferred to line boundaries.
        val chunk = ByteArray(CHUNK_BYTES)
        var pending = ByteArray(0)
        var downloaded = 0L
        var charset: Charset? = null
        var asciiCompatible = true
        var sawMarker = false
        var exhausted = false
        while (true) {
            val read = channel.readAvailable(chunk, 0, chunk.size)
            if (read < 0) {
                // A channel closed with a cause rethrows it, and fetch wraps it. A clean close
                // sets exhausted, so this pass still flushes pending and resolves the charset
                // before breaking.
                channel.closedCause?.let { throw it } ?: run { exhausted = true }
            } else if (read > 0) {
                downloaded += read
                // The cap counts raw bytes as they arrive. With the default of 96 MiB (100,663,296
                // bytes), the chunk that crosses it aborts the read.
                if (downloaded > maxBytes) {
                    channel.cancel() // stop reading — the body was not consumed
                    throw M3uException(M3uException.Kind.TooLarge, status, contentTypeValue)
                }
                pending = pending.append(chunk, read)
            }

            // Resolve the charset once the prefix is in hand (or the stream ended early).
            if (charset == null) {
                // Until 4096 bytes have arrived (or the body ends sooner) nothing is decoded and
                // the marker check is skipped, so the charset is resolved from a full prefix.
                if (pending.size < SNIFF_BYTES && !exhausted) continue
                val resolved = resolveCharset(contentTypeCharset, pending)
                charset = resolved.charset
                asciiCompatible = resolved.asciiCompatible
                // Drops the BOM bytes so the first decoded line starts at real content.
                pending = pending.copyOfRange(resolved.bomBytes, pending.size)
            }

            // Decode whole lines only; the trailing partial line (if any) waits for more bytes.
            // End-of-stream flushes everything — a final line may lack its newline.
            val splitAt =
                if (exhausted) pending.size
                else if (!asciiCompatible) 0 // non-ASCII-compatible encodings never decode per-line
                else pending.lastIndexOfByte('\n'.code.toByte()) + 1
            // When splitAt is 0, nothing is decoded on this pass. For non-ASCII-compatible
            // charsets the whole body therefore stays in pending until end-of-stream, bounded only
            // by maxBytes.
            if (splitAt > 0) {
                val text = decodeBytes(pending, splitAt, charset!!)
                pending = pending.copyOfRange(splitAt, pending.size)
                // Only checked until the first hit; after that sawMarker stays true.
                if (!sawMarker) sawMarker = text.hasPlaylistMarker()
                text.lineSequence().forEach(parser::accept)
                // Fires only after lines were decoded, not after every read.
                onProgress?.invoke(downloaded, parser.count)
            }

            // The marker must surface within the first 8 KiB of an ASCII-compatible body.
            if (asciiCompatible && !sawMarker && downloaded >= HEADER_WINDOW_BYTES) {
                channel.cancel()
                throw M3uException(M3uException.Kind.NotAPlaylist, status, contentTypeValue)
            }
            if (exhausted) break
        }

        // Bodies that skip the 8 KiB check end up here: non-ASCII-compatible ones, and ones that
        // ended before 8192 bytes.
        if (!sawMarker) {
            throw M3uException(M3uException.Kind.NotAPlaylist, status, contentTypeValue)
        }
        val entries = parser.finish()
        if (entries.isEmpty()) {
            throw M3uException(M3uException.Kind.Empty, status, contentTypeValue)
        }
        return entries
    }

    /** Releases the underlying [client]'s resources. */
    fun close() {
        client.close()
    }
}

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
    if (declared == null) return SniffedCharset(Charsets.UTF_8, bomBytes = 0, asciiCompatible = true)
    val name = declared.name.lowercase()
    val looksLatin = name.startsWith("iso-8859") || name.startsWith("windows-1252") ||
        name == "us-ascii"
    return if (looksLatin && looksLikeUtf8(head)) {
        SniffedCharset(Charsets.UTF_8, bomBytes = 0, asciiCompatible = true)
    } else {
        SniffedCharset(declared, bomBytes = 0, asciiCompatible = !name.startsWith("utf-16"))
    }
}

/**
 * The 3-byte UTF-8 BOM is tested first; bom is the prefix length to skip before decoding.
 */
private fun bomCharset(head: ByteArray): SniffedCharset? = when {
    head.size >= 3 && head[0] == 0xEF.toByte() &&
        head[1] == 0xBB.toByte() && head[2] == 0xBF.toByte() ->
        SniffedCharset(Charsets.UTF_8, bomBytes = 3, asciiCompatible = true)
    head.size >= 2 && head[0] == 0xFF.toByte() && head[1] == 0xFE.toByte() -> utf16("UTF-16LE")
    head.size >= 2 && head[0] == 0xFE.toByte() && head[1] == 0xFF.toByte() -> utf16("UTF-16BE")
    else -> null
}

/**
 * If the platform lacks the UTF-16 charset, falls back to UTF-8 but still skips the 2-byte BOM.
 */
private fun utf16(name: String): SniffedCharset = runCatching {
    SniffedCharset(charset = Charset.forName(name), bomBytes = 2, asciiCompatible = false)
}.getOrElse { SniffedCharset(Charsets.UTF_8, bomBytes = 2, asciiCompatible = true) }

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
