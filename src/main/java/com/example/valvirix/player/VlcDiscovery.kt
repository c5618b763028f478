package com.example.valvirix.player

import java.io.File
import uk.co.caprica.vlcj.factory.discovery.NativeDiscovery

/**
 * Finds libVLC for vlcj. vlcj's own search covers the usual install places; on Linux the
 * multiarch folders (`/usr/lib/<arch>-linux-gnu`, e.g. aarch64) that it does not list are
 * added to JNA's library path and the search is run again.
 */
fun discoverLibVlc(): Boolean {
    if (runCatching { NativeDiscovery().discover() }.getOrDefault(false)) return true
    val multiarch = File("/usr/lib").listFiles { f ->
        f.isDirectory && f.name.endsWith("-linux-gnu") &&
            f.list()?.any { it.startsWith("libvlc.so") } == true
    }.orEmpty().map { it.path }
    if (multiarch.isEmpty()) return false
    val current = System.getProperty("jna.library.path").orEmpty()
    System.setProperty("jna.library.path", (current.split(File.pathSeparator) + multiarch).filter { it.isNotBlank() }.distinct().joinToString(File.pathSeparator))
    return runCatching { NativeDiscovery().discover() }.getOrDefault(false)
}

/** libVLC options for a player drawn into Compose: no X11 calls of its own, no title overlay. */
fun safeVlcArgs(): Array<String> = arrayOf(
    "--no-xlib",
    "--no-video-title-show",
    "--no-snapshot-preview",
    "--no-osd",
    "--quiet",
)
