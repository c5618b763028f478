/*
 * Keeps registered desktop windows excluded from screen capture. protect records the window,
 * optionally pinning it so it stays excluded while secure is false, then applies at once and again
 * on the AWT event thread; release forgets it and, on Windows, clears exclusion only for unpinned
 * windows.
 */
package com.example.valvirix.player

import java.awt.EventQueue
import java.awt.Window
import java.util.concurrent.CopyOnWriteArrayList

object DesktopCaptureShield {
    private val registered = CopyOnWriteArrayList<Window>()
    private val pinned = CopyOnWriteArrayList<Window>()
    /**
     * Read only by applyAll, so a change needs a later applyAll call.
     */
    var secure: Boolean = true

    fun protect(window: Window, always: Boolean = false) {
        if (always) pinned.addIfAbsent(window)
        registered.addIfAbsent(window)
        applyAll()
        runCatching { EventQueue.invokeLater { applyAll() } }
    }

    fun release(window: Window) {
        registered.remove(window)
        val wasPinned = pinned.remove(window)
        if (isWindows && !wasPinned) applyWindowsAffinity(window, WDA_NONE)
    }

    fun applyAll() {
        when {
            isWindows -> registered.forEach {
                applyWindowsAffinity(it, if (secure || it in pinned) WDA_EXCLUDEFROMCAPTURE else WDA_NONE)
            }
            isMac && secure -> sweepMacSharingType(0L)
            else -> Unit
        }
    }

    private const val WDA_NONE = 0x00000000
    private const val WDA_EXCLUDEFROMCAPTURE = 0x00000011
}
