package com.example.valvirix.data.license

import java.io.File
import java.security.MessageDigest

/**
 * Stable per-machine identifier for DESKTOP (JVM).
 *
 * Where the OS exposes one — macOS `IOPlatformUUID`, Windows `MachineGuid`,
 * Linux `machine-id` — it is read and hashed with a fixed salt, so only the
 * one-way hash ever leaves the device. When none can be read, [read] returns
 * null and the caller falls back to a persisted random id.
 */
object DesktopHardwareId {

    /** Marks ids produced by this derivation. */
    const val PREFIX = "dsk-"
    /**
     * Changing the salt changes every derived id, so each machine would then report a new id.
     */
    private const val SALT = "streameow-desktop-device-id-v1"

    private val osName = System.getProperty("os.name", "").lowercase()
    private val isMac = osName.contains("mac")
    /**
     * Any OS that is neither macOS nor Windows is read as Linux.
     */
    private val isWindows = osName.startsWith("windows")

    /** True when [id] was produced by [read]. */
    fun isDerived(id: String?): Boolean = id != null && id.startsWith(PREFIX)

    /** Stable per-machine id, or `null` when the machine id can't be read or is
     *  a placeholder value. */
    fun read(): String? {
        // Case is folded so that the same machine id hashes alike however the OS spells it.
        val raw = rawMachineId()?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return null
        // Reject the all-zero / all-dash sentinels some setups report for
        // "no machine id" rather than bind every such machine to one key.
        if (raw.length < 8 || raw.all { it == '0' || it == '-' }) return null
        val digest = MessageDigest.getInstance("SHA-256").digest(
            (SALT + raw).toByteArray(Charsets.UTF_8),
        )
        val out = StringBuilder()
        // Keep the first 16 of the 32 SHA-256 bytes as 32 hex chars, so the id is "dsk-" plus
        // those, 36 chars in all.
        for (i in 0 until 16) {
            val v = digest[i].toInt() and 0xFF
            // toHexString drops the leading zero, so without this pad byte 0x0a would give "a"
            // instead of "0a".
            if (v < 16) out.append('0')
            out.append(Integer.toHexString(v))
        }
        return "$PREFIX$out"
    }

    private fun rawMachineId(): String? = when {
        isMac -> macPlatformUuid()
        isWindows -> windowsMachineGuid()
        else -> linuxMachineId()
    }

    /** macOS `IOPlatformUUID` from `ioreg`. */
    private fun macPlatformUuid(): String? {
        val root = runCommand(arrayOf("ioreg", "-rd1", "-c", "IOPlatformExpertDevice")) ?: return null
        // The line has the form "IOPlatformUUID" = "<uuid>", so the text after '=' is taken and
        // its quotes stripped.
        return root.lineSequence()
            .firstOrNull { it.contains("IOPlatformUUID") }
            ?.substringAfter("=", "")
            ?.trim()?.trim('"')
            ?.takeIf { it.isNotBlank() }
    }

    /** Windows `MachineGuid` from the registry. */
    private fun windowsMachineGuid(): String? {
        val out = runCommand(
            arrayOf("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography",
                "/v", "MachineGuid", "/reg:64"),
        ) ?: return null
        // The value line reads "MachineGuid REG_SZ <guid>", so the last token is the guid, and a
        // bare REG_SZ means the value was empty.
        return out.lineSequence()
            .firstOrNull { it.contains("MachineGuid", ignoreCase = true) }
            ?.trim()?.split(Regex("\\s+"))?.lastOrNull()
            ?.takeIf { it.isNotBlank() && !it.equals("REG_SZ", ignoreCase = true) }
    }

    /** Linux `machine-id`. */
    private fun linuxMachineId(): String? =
        readFirstLine("/etc/machine-id") ?: readFirstLine("/var/lib/dbus/machine-id")

    private fun readFirstLine(path: String): String? = runCatching {
        File(path).takeIf { it.isFile }?.readText()
            ?.lineSequence()?.firstOrNull()?.trim()?.takeIf { it.isNotBlank() }
    }.getOrNull()

    /**
     * Run [cmd] and return its output, or null on failure or a non-zero exit.
     * Stderr is merged into stdout so the pipe can never fill, and output is
     * drained on the calling thread; a daemon watchdog `destroyForcibly()`-kills
     * the process if it is still running after [timeoutMs].
     */
    private fun runCommand(cmd: Array<String>, timeoutMs: Long = 4_000): String? = runCatching {
        val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
        p.outputStream.close()  // EOF stdin so `ioreg` etc. don't wait on us

        val watchdog = Thread {
            try { Thread.sleep(timeoutMs); p.destroyForcibly() } catch (_: InterruptedException) {}
        }.apply { isDaemon = true; start() }

        // `readBytes()` returns when the process closes the pipe (i.e. exits
        // or is killed by the watchdog).
        val out = p.inputStream.readBytes().toString(Charsets.UTF_8)
        val ok  = p.waitFor() == 0
        watchdog.interrupt()
        if (ok) out else null
    }.getOrElse { null }
}
