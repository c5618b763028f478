package com.example.valvirix.data

import java.io.File
import java.io.OutputStream
import java.math.BigInteger
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Keys of the encrypted downloads. Each download gets its own AES content key and counter IV;
 * the payload `<id>.enc` is AES/CTR, so a write can resume and a read can start at any byte.
 * The content key is kept in `<id>.enc.k`, wrapped (AES/GCM) under this device's wrapping key,
 * which lives beside the downloads folder and never travels with a copy.
 */
object DownloadCrypto {
    class KeyMaterial(val contentKey: ByteArray, val ctrIv: ByteArray)

    private val random = SecureRandom()

    private fun wrappingKey(): SecretKeySpec {
        val dir = downloadsDirPath()?.let { File(it).parentFile } ?: error("No downloads directory")
        val f = File(dir, "download-wrap.key")
        synchronized(this) {
            if (!f.isFile || f.length() != 32L) {
                val tmp = File(dir, "download-wrap.key.tmp")
                tmp.writeBytes(ByteArray(32).also(random::nextBytes))
                if (!tmp.renameTo(f)) { f.delete(); tmp.renameTo(f) }
            }
            return SecretKeySpec(f.readBytes(), "AES")
        }
    }

    /** Makes a fresh content key and IV for a new download and stores them wrapped in [sidecar]. */
    fun newContentKey(sidecar: File): KeyMaterial {
        val material = KeyMaterial(ByteArray(32).also(random::nextBytes), ByteArray(16).also(random::nextBytes))
        val nonce = ByteArray(12).also(random::nextBytes)
        val gcm = Cipher.getInstance("AES/GCM/NoPadding")
        gcm.init(Cipher.ENCRYPT_MODE, wrappingKey(), GCMParameterSpec(128, nonce))
        val sealed = gcm.doFinal(material.contentKey + material.ctrIv)
        sidecar.parentFile?.mkdirs()
        sidecar.writeBytes(nonce + sealed)
        return material
    }

    /** Reads the content key back from [sidecar]; throws when it was wrapped on another device. */
    fun unwrap(sidecar: File): KeyMaterial {
        val bytes = sidecar.readBytes()
        val gcm = Cipher.getInstance("AES/GCM/NoPadding")
        gcm.init(Cipher.DECRYPT_MODE, wrappingKey(), GCMParameterSpec(128, bytes, 0, 12))
        val plain = gcm.doFinal(bytes, 12, bytes.size - 12)
        return KeyMaterial(plain.copyOfRange(0, 32), plain.copyOfRange(32, 48))
    }

    /** A CTR cipher positioned at byte [offset] of the stream. */
    private fun ctrAt(mode: Int, contentKey: ByteArray, ctrIv: ByteArray, offset: Long): Cipher {
        val block = BigInteger(1, ctrIv).add(BigInteger.valueOf(offset / 16))
        val counter = block.toByteArray().takeLast(16).toByteArray().let { ByteArray(16 - it.size) + it }
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(mode, SecretKeySpec(contentKey, "AES"), IvParameterSpec(counter))
        val skip = (offset % 16).toInt()
        if (skip > 0) cipher.update(ByteArray(skip))
        return cipher
    }

    fun decryptCipherAt(contentKey: ByteArray, ctrIv: ByteArray, offset: Long): Cipher =
        ctrAt(Cipher.DECRYPT_MODE, contentKey, ctrIv, offset)

    /** Encrypts what is written to it as the bytes from [offset] on, into [out]. */
    fun encryptingStreamAt(out: OutputStream, contentKey: ByteArray, ctrIv: ByteArray, offset: Long): OutputStream =
        CipherOutputStream(out, ctrAt(Cipher.ENCRYPT_MODE, contentKey, ctrIv, offset))
}
