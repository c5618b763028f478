package com.example.valvirix.data.m3u

import io.ktor.client.HttpClient
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpResponse
import io.ktor.http.charset
import io.ktor.http.contentType
import io.ktor.utils.io.cancel
import io.ktor.utils.io.readAvailable
import java.nio.charset.Charset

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
        val channel = response.rawContent
        val parser = M3uParser.Streaming()
        // Raw bytes not yet decoded: a multibyte sequence can straddle two reads, so decoding is
        // deferred to line boundaries.
        val chunk = ByteArray(65536)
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
                if (pending.size < 4096 && !exhausted) continue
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
                if (!sawMarker) sawMarker = hasPlaylistMarker(text)
                text.lineSequence().forEach(parser::accept)
                // Fires only after lines were decoded, not after every read.
                onProgress?.invoke(downloaded, parser.count)
            }

            // The marker must surface within the first 8 KiB of an ASCII-compatible body.
            if (asciiCompatible && !sawMarker && downloaded >= 8192L) {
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
