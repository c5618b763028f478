/*
 * Decrypts on the fly for VLC's seekable callback media: each read fills a reused ciphertext
 * buffer from the file and decrypts it into VLC's buffer, and each open or seek rebuilds the
 * cipher at that byte offset so the keystream matches the file position.
 */
package com.example.valvirix.player

import com.example.valvirix.data.DownloadCrypto
import java.io.File
import java.io.RandomAccessFile
import uk.co.caprica.vlcj.media.callback.seekable.SeekableCallbackMedia

/** Streams a CTR-encrypted download through VLC without ever writing plaintext to disk. */
internal class EncryptedDownloadMedia(
    private val encFile: File,
    private val contentKey: ByteArray,
    private val ctrIv: ByteArray,
) : SeekableCallbackMedia() {
    private var raf: RandomAccessFile? = null
    private var cipher = DownloadCrypto.decryptCipherAt(contentKey, ctrIv, 0L)
    private var cipherBuf = ByteArray(0)

    override fun onGetSize(): Long = encFile.length()
    override fun onOpen(): Boolean = runCatching {
        raf = RandomAccessFile(encFile, "r")
        cipher = DownloadCrypto.decryptCipherAt(contentKey, ctrIv, 0L)
        true
    }.getOrDefault(false)

    override fun onRead(buffer: ByteArray, bufferSize: Int): Int {
        val f = raf ?: return -1
        // The buffer only grows, so it is reused by every read of equal or smaller size.
        if (cipherBuf.size < bufferSize) cipherBuf = ByteArray(bufferSize)
        val n = f.read(cipherBuf, 0, bufferSize)
        // Zero or -1 at end of data passes straight to VLC without touching the cipher.
        if (n <= 0) return n
        cipher.update(cipherBuf, 0, n, buffer, 0)
        return n
    }

    override fun onSeek(offset: Long): Boolean = runCatching {
        val f = raf ?: return false
        f.seek(offset)
        cipher = DownloadCrypto.decryptCipherAt(contentKey, ctrIv, offset)
        true
    }.getOrDefault(false)

    override fun onClose() {
        runCatching { raf?.close() }
        raf = null
    }
}
