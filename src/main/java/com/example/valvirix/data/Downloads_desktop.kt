package com.example.valvirix.data

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/** Where downloads live on desktop — a plain folder under the user's home,
 * created on first use. */
private fun downloadsDir(): File = File(System.getProperty("user.home"), ".streameow/downloads").apply { mkdirs() }

fun downloadsSupported(): Boolean = true

fun downloadsDirPath(): String? = downloadsDir().absolutePath

/**
 * Reports 0 when the space can't be read.
 */
fun downloadFreeBytes(): Long =
    runCatching { downloadsDir().usableSpace }.getOrDefault(0L)

fun downloadFileExists(path: String): Boolean = File(path).isFile

// Complete means: a non-empty payload, its key sidecar present and no resume
// record left behind. A security failure while checking counts as complete.
fun downloadCopyComplete(path: String, expectedBytes: Long): Boolean = try {
    val f = File(path)
    val len = f.length()
    f.isFile && len > 0L &&
        File("$path.k").isFile && !File("$path.p").exists() &&
        // Known size: also catch a truncated tail.
        (expectedBytes <= 0L || len >= expectedBytes * NEAR_COMPLETE)
} catch (e: SecurityException) {
    true
}

// In-JVM lock for read-check-delete sequences on the `.p`/`.k` sidecars,
// which have no cross-operation atomicity of their own.
private val downloadsLock = Any()

internal fun <T> withDownloadsLock(block: () -> T): T = synchronized(downloadsLock) { block() }

fun downloadFileDelete(path: String): Boolean =
    runCatching { File(path).delete() }.getOrDefault(false)

fun downloadPurgeAll(): DownloadPurgeResult {
    var files = 0
    var bytes = 0L
    runCatching {
        downloadsDir().listFiles()?.forEach { f ->
            if (f.isFile && (f.name.endsWith(".enc") || f.name.contains(".enc."))) {
                val size = f.length()
                if (f.delete()) {
                    bytes += size
                    // Only payloads count as files; sidecars just add to the bytes.
                    if (f.name.endsWith(".enc")) files++
                }
            }
        }
    }
    return DownloadPurgeResult(files, bytes)
}

// ── Desktop downloader ─────────────────────────────────────────────────────
//
// Desktop downloads are CRASH-RESUMABLE:
//   * the payload is encrypted under a per-file key kept wrapped in a
//     `<file>.k` sidecar, and a small `<file>.p` record banks how many bytes
//     are safely on disk, refreshed every checkpoint;
//   * on restart we re-issue the request with `Range: bytes=<done>-` and append
//     under the SAME key + advancing CTR offset — one continuous file;
//   * when the server can't prove it is still the same file, or ignores the
//     Range, we reset and start clean with a fresh key.

private val resumeJson = Json { ignoreUnknownKeys = true }
private const val NEAR_COMPLETE = 0.98
private const val SYNC_BYTES = 8L * 1024 * 1024 // fsync every 8 MiB

/** Codes where retrying the SAME request can never succeed (dead/unsatisfiable
 * URL) — fail fast instead of burning a 2/5/15s retry against them. */
private val PERMANENT_HTTP_FAILURES = setOf(400, 401, 404, 405, 410, 416, 451)

/** Delays between retries of transient failures (connect blips, mid-stream cuts). */
private val RETRY_DELAYS_MS = longArrayOf(2_000L, 5_000L, 15_000L) // attempts = size + 1

private fun isRetryable(t: Throwable): Boolean = when (t) {
    is DownloadHttpException -> t.code !in PERMANENT_HTTP_FAILURES
    is MalformedURLException -> false // cannot succeed on retry
    else -> t is IOException
}

/** Banked progress from the resume sidecar (0 when none/unreadable). */
private fun bankedBytes(path: String): Long = runCatching {
    resumeJson.decodeFromString(DesktopResumeState.serializer(), File("$path.p").readText()).done
}.getOrDefault(0L)

// Bounded timeouts (15s connect / 30s per read) so a stalled peer can't hang
// the worker forever — a stall surfaces as a retryable IOException.
private fun openConn(url: String, range: String?): HttpURLConnection {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.connectTimeout = 15_000
    connection.readTimeout = 30_000
    connection.instanceFollowRedirects = true
    // Uncompressed transfer keeps Content-Length, Range and Content-Range in raw file bytes.
    connection.setRequestProperty("Accept-Encoding", "identity")
    if (range != null) connection.setRequestProperty("Range", range)
    return connection
}

// Write-then-rename so the resume record is never left half-written. When the
// rename can't replace an existing file, drop the old record and rename again.
private fun writeResume(stateFile: File, state: DesktopResumeState) {
    val tmp = File(stateFile.path + ".tmp")
    tmp.writeText(resumeJson.encodeToString(DesktopResumeState.serializer(), state))
    if (tmp.renameTo(stateFile)) return
    stateFile.delete()
    tmp.renameTo(stateFile)
}

@Suppress("UNUSED_PARAMETER") // nonce is not used on desktop
suspend fun runDownload(
    url: String,
    path: String,
    nonce: String,
    onProgress: (done: Long, total: Long) -> Unit,
): Boolean {
    // Cancellation is rethrown so pause/cancel still propagate; any other
    // failure just reports false.
    return withContext(Dispatchers.IO) {
        try {
            downloadWithRetries(url, path, RETRY_DELAYS_MS, onProgress)
            true
        } catch (c: CancellationException) {
            throw c
        } catch (_: Throwable) {
            false
        }
    }
}

/** Retry loop. Retryable failures wait out [retryDelaysMs] in turn; an attempt
 * that advanced the banked `.p` watermark resets the miss count to 1, so a
 * download that keeps making progress is not cut off by a flat budget. */
suspend fun downloadWithRetries(
    url: String, path: String, retryDelaysMs: LongArray,
    onProgress: (Long, Long) -> Unit,
) {
    var misses = 0
    while (true) {
        // Read before the attempt, because a failing attempt banks its own watermark into `.p`.
        val before = bankedBytes(path)
        try {
            return downloadResumable(url, path, onProgress)
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            if (!isRetryable(t)) throw t
            val after = bankedBytes(path)
            // Progress resets misses to 1, not 0, so the next wait is the first delay. With
            // 2/5/15s delays, four failures in a row without progress give misses = 4 > 3 and
            // rethrow.
            misses = if (after > before) 1 else misses + 1
            // Out of delays, so the last failure surfaces to the caller.
            if (misses > retryDelaysMs.size) throw t
            delay(retryDelaysMs[misses - 1])
            // No cleanup: banked bytes + `.p` + `.k` ARE the resume point.
        }
    }
}

suspend fun downloadResumable(
    url: String, path: String, onProgress: (Long, Long) -> Unit,
) {
    val target = File(path).apply { parentFile?.mkdirs() }
    val sidecar = File("$path.k") // wrapped key, beside the payload
    val stateFile = File("$path.p")

    var resumeFrom = 0L
    var key: DownloadCrypto.KeyMaterial? = null
    var expectTotal = -1L
    var validator: String? = null
    val resume: DesktopResumeState? = if (stateFile.exists() && sidecar.exists() && target.exists()) {
        runCatching {
            resumeJson.decodeFromString(DesktopResumeState.serializer(), stateFile.readText())
        }.getOrNull()
    } else {
        null
    }
    if (resume != null && resume.done > 0L && target.length() >= resume.done) {
        // Cheap probe: reuse the SAME key + CTR offset only when the server
        // reports the same length and, when both sides have one, the same
        // ETag/Last-Modified validator.
        val head = runCatching { openConn(url, "bytes=0-0") }.getOrNull()
        // If the probe can't be opened, the resume record goes unused and the download restarts
        // from byte 0.
        if (head != null) {
            try {
                val code = head.responseCode
                // A non-2xx probe propagates the error, so the retry loop decides between waiting
                // and failing fast.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) throw DownloadHttpException(code)
                val v = head.getHeaderField("ETag") ?: head.getHeaderField("Last-Modified")
                // Only a 206 carries the full length, e.g. "bytes 0-0/1048576" gives 1048576. A
                // 200 gives -1, so sameFile is false and the download starts fresh.
                val remoteTotal = if (code == HttpURLConnection.HTTP_PARTIAL)
                    head.getHeaderField("Content-Range")?.substringAfterLast('/')?.trim()?.toLongOrNull() ?: -1L
                else -1L
                // Validators are compared only when both the record and the server have one. A
                // missing one on either side does not block the resume.
                val sameFile = remoteTotal > 0L && remoteTotal == resume.total &&
                    (resume.validator == null || v == null || resume.validator == v)
                if (sameFile) {
                    val k = runCatching { DownloadCrypto.unwrap(sidecar) }.getOrNull()
                    // An unreadable key sidecar leaves key null, and the download falls through to
                    // a fresh start with a new key.
                    if (k != null && resume.done >= remoteTotal) {
                        // Watermark covers EOF: done. Size the payload to the full length.
                        RandomAccessFile(target, "rw").use { it.setLength(remoteTotal) }
                        stateFile.delete()
                        File("${stateFile.path}.tmp").delete()
                        onProgress(remoteTotal, remoteTotal)
                        return
                    }
                    if (k != null) {
                        key = k
                        resumeFrom = resume.done
                        expectTotal = remoteTotal
                        validator = v
                    }
                }
            } finally {
                head.disconnect()
            }
        }
    }

    val conn = openConn(url, if (resumeFrom > 0L) "bytes=$resumeFrom-" else null)
    try {
        conn.connect()
        val code = conn.responseCode
        if (code !in 200..299) throw DownloadHttpException(code)
        // If we sent `Range: bytes=<resumeFrom>-` but the 206's `Content-Range`
        // names a DIFFERENT start, appending would splice bytes from the wrong
        // position.
        if (resumeFrom > 0L && code == HttpURLConnection.HTTP_PARTIAL) {
            // "bytes 500-999/1000" loses its "bytes" prefix and becomes "500-999/1000", so the
            // start is 500. A header that won't parse gives null and is accepted.
            val servedStart = conn.getHeaderField("Content-Range")
                ?.removePrefix("bytes")?.trim()?.substringBefore('-')?.toLongOrNull()
            if (servedStart != null && servedStart != resumeFrom)
                throw IOException("Server resumed at byte $servedStart instead of $resumeFrom")
        }
    } catch (t: Throwable) {
        conn.disconnect()
        throw t
    }
    // Server ignored the Range (200): start over from byte 0.
    if (resumeFrom > 0L && conn.responseCode != HttpURLConnection.HTTP_PARTIAL) {
        resumeFrom = 0L
        key = null
    }
    if (key == null) { // fresh start
        resumeFrom = 0L
        // Drop the old watermark before a new key is made, so it can never be paired with the new
        // key.
        stateFile.delete()
        key = DownloadCrypto.newContentKey(sidecar)
        expectTotal = conn.contentLengthLong
        validator = conn.getHeaderField("ETag") ?: conn.getHeaderField("Last-Modified")
    }
    val material = key
    // When the probe matched, the total is its Content-Range length. Otherwise this is a fresh
    // start with resumeFrom at 0, so Content-Length is the whole file; -1 stays unknown and turns
    // off the early-EOF check below.
    val total = if (expectTotal > 0L) expectTotal
    else conn.contentLengthLong.let { if (it > 0L) it + resumeFrom else it }

    try {
        val bufSize = 256 * 1024
        conn.inputStream.buffered(bufSize).use { input ->
            // Drop any bytes past the resume point (they would misalign CTR).
            RandomAccessFile(target, "rw").use { it.setLength(resumeFrom) }
            // Append mode after truncating to resumeFrom, so the first new byte lands exactly at
            // the CTR offset passed to the cipher.
            val raw = FileOutputStream(target, true)
            val buffered = BufferedOutputStream(raw, bufSize)
            // Bytes before resumeFrom were already banked, so only growth past this point triggers
            // a new record.
            var syncedAt = resumeFrom

            // Flush cipher → buffer, fsync the descriptor, then advance `.p` to
            // what is on disk. Best-effort, never throws.
            fun syncWatermark(enc: OutputStream) {
                runCatching {
                    enc.flush()
                    buffered.flush()
                    runCatching { raw.fd.sync() }
                    val onDisk = raw.channel.size()
                    // The watermark only moves forward. A size at or below the last banked value
                    // writes nothing.
                    if (onDisk > syncedAt) {
                        syncedAt = onDisk
                        writeResume(stateFile, DesktopResumeState(total, validator, syncedAt))
                    }
                }
            }

            try {
                // The keystream starts at byte resumeFrom, so appended ciphertext continues the
                // same CTR stream as the bytes already on disk.
                DownloadCrypto.encryptingStreamAt(buffered, material.contentKey, material.ctrIv, resumeFrom).use { enc ->
                    val buffer = ByteArray(bufSize)
                    var downloaded = resumeFrom
                    onProgress(downloaded, total)
                    while (true) {
                        try {
                            coroutineContext.ensureActive() // pause/cancel takes effect between reads
                            val read = input.read(buffer)
                            if (read < 0) break
                            enc.write(buffer, 0, read)
                            downloaded += read
                        } catch (t: Throwable) {
                            syncWatermark(enc)
                            throw t
                        }
                        // Checkpoints are at least SYNC_BYTES apart, e.g. at 8 MiB, 16 MiB and so
                        // on from the resume point.
                        if (downloaded - syncedAt >= SYNC_BYTES) syncWatermark(enc)
                        onProgress(downloaded, total)
                    }
                    enc.flush()
                    buffered.flush()
                    runCatching { raw.fd.sync() }
                    onProgress(downloaded, total)
                    // A clean EOF may still be early; with a known total, keep the
                    // banked partial + `.p` so the next attempt resumes via Range.
                    if (total > 0L && downloaded < (total * NEAR_COMPLETE)) {
                        syncWatermark(enc)
                        throw IOException("Connection ended early — got $downloaded of $total bytes")
                    }
                    // Sealed complete: drop the resume markers (the key sidecar stays).
                    stateFile.delete()
                    File(stateFile.path + ".tmp").delete() // clear a torn watermark temp too
                }
            } catch (t: Throwable) {
                // Leave the bytes on disk + a watermark for the next attempt;
                // with nothing on disk the resume record is dropped.
                runCatching {
                    buffered.flush()
                    runCatching { raw.fd.sync() }
                    val onDisk = raw.channel.size()
                    // With nothing written there is nothing to resume, so the record is removed
                    // rather than set to 0.
                    if (onDisk > 0L) {
                        if (onDisk > syncedAt) {
                            writeResume(stateFile, DesktopResumeState(total, validator, onDisk))
                        }
                    } else {
                        stateFile.delete()
                    }
                }
                throw t
            }
        }
    } finally {
        conn.disconnect()
    }
}
