/*
 * Tests the download pipeline against ClipServer. Before each test, user.home moves to a fresh
 * temp folder so download paths and keys start empty. A stored file is encrypted and has a key
 * sidecar beside it (path plus .k). decrypt unwraps that sidecar and decrypts from any byte
 * offset, which lets the tests compare stored bytes with the clip. An interrupted download leaves
 * a .p file that a completed resume removes.
 */
package com.example.valvirix.data

import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** Encrypted, resumable downloads under ~/.streameow/downloads (home pointed at a temp folder). */
class DownloadsDesktopTest {
    @BeforeTest
    fun home() {
        System.setProperty("user.home", Files.createTempDirectory("home").toString())
    }

    private fun decrypt(path: String, from: Long): ByteArray {
        val key = DownloadCrypto.unwrap(File("$path.k"))
        val stored = File(path).readBytes()
        // The cipher is started at from, so only the stored bytes from that offset on are fed to
        // it, and the same number of bytes comes back decrypted.
        return DownloadCrypto.decryptCipherAt(key.contentKey, key.ctrIv, from)
            .update(stored, from.toInt(), stored.size - from.toInt())
    }

    @Test
    fun storedCopyIsEncryptedAndDecryptsFromAnyOffset() = ClipServer().use { srv ->
        val path = downloadCanonicalPath("movie_1")!!
        runBlocking { assertTrue(runDownload("${srv.base}/clip", path, "movie_1") { _, _ -> }) }
        val stored = File(path).readBytes()
        assertEquals(srv.clip.size, stored.size)
        assertFalse(stored.contentEquals(srv.clip))
        for (offset in listOf(0L, 1L, 15L, 16L, 12_345L)) {
            assertContentEquals(srv.clip.copyOfRange(offset.toInt(), srv.clip.size), decrypt(path, offset))
        }
    }

    @Test
    fun interruptedDownloadResumesWhereItStopped() = ClipServer(cutAt = 10_000).use { srv ->
        val path = downloadCanonicalPath("movie_2")!!
        assertFailsWith<IOException> { runBlocking { downloadResumable("${srv.base}/cut", path) { _, _ -> } } }
        assertTrue(File("$path.p").isFile)
        assertEquals(10_000L, File(path).length())
        assertFalse(downloadCopyComplete(path, srv.clip.size.toLong()))

        runBlocking { downloadResumable("${srv.base}/cut", path) { _, _ -> } }
        // The second run must ask only for the missing tail, starting at the 10,000 bytes already
        // on disk.
        assertTrue("/cut bytes=10000-" in srv.requests, srv.requests.toString())
        assertFalse(File("$path.p").exists())
        assertTrue(downloadCopyComplete(path, srv.clip.size.toLong()))
        assertContentEquals(srv.clip, decrypt(path, 0L))
    }

    @Test
    fun permanentHttpFailureFailsAtOnceWithoutRetrying() = ClipServer().use { srv ->
        val path = downloadCanonicalPath("movie_3")!!
        val started = System.nanoTime()
        assertFalse(runBlocking { runDownload("${srv.base}/gone", path, "movie_3") { _, _ -> } })
        assertEquals(1, srv.requests.size)
        // A 404 must give exactly one request and return within two seconds, so it is neither
        // retried nor backed off.
        assertTrue(System.nanoTime() - started < 2_000_000_000L)
    }

    @Test
    fun aKeyWrappedOnAnotherDeviceDoesNotUnwrap() {
        val sidecar = File(downloadsDirPath(), "x.enc.k")
        DownloadCrypto.newContentKey(sidecar)
        // Deleting the wrap key file beside the downloads folder makes the sidecar behave as if it
        // came from another device, so unwrapping must fail.
        File(downloadsDirPath()!!).parentFile.resolve("download-wrap.key").delete()
        assertFailsWith<Exception> { DownloadCrypto.unwrap(sidecar) }
    }
}
