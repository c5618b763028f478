package com.example.valvirix.player

import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.win32.StdCallLibrary
import java.awt.Rectangle
import java.awt.Window

/**
 * Strips a Windows window's caption and thick frame and lays it out over its monitor —
 * a borderless "fullscreen".
 *
 * This removes `WS_CAPTION` (the title bar) and `WS_THICKFRAME` (the resize border).
 */
object WindowsBorderlessFullscreen {
    private const val GWL_STYLE = -16
    private const val WS_BORDER = 0x00800000
    private const val WS_DLGFRAME = 0x00400000
    private const val WS_CAPTION = 0x00C00000 // WS_BORDER | WS_DLGFRAME
    private const val WS_THICKFRAME = 0x00040000
    private const val SWP_NOSIZE = 0x0001
    private const val SWP_NOMOVE = 0x0002
    private const val SWP_NOZORDER = 0x0004
    private const val SWP_FRAMECHANGED = 0x0020
    private const val SWP_NOOWNERZORDER = 0x0200

    private val isWindows = System.getProperty("os.name", "").startsWith("Windows", true)

    private val user32: User32Frame? by lazy {
        if (!isWindows) {
            null
        } else {
            runCatching { Native.load("user32", User32Frame::class.java) }.getOrNull()
        }
    }

    // Set only while the chrome is stripped.
    private var savedStyle: Int? = null // GWL_STYLE before stripping caption + thickframe
    private var savedBounds: Rectangle? = null // pre-fullscreen placement

    private fun handle(window: Window): Pointer? =
        runCatching { if (window.isDisplayable) Native.getWindowPointer(window) else null }.getOrNull()

    /**
     * True exactly while the stripped style is saved.
     */
    val active: Boolean get() = savedStyle != null

    /**
     * Strip the chrome and warp the window to cover [window]'s current monitor. Returns false
     * on failure; when not on Windows or already active, returns [active] without changes.
     */
    fun enter(window: Window): Boolean {
        if (!isWindows || active) return active
        val lib = user32 ?: return false
        val hwnd = handle(window) ?: return false
        return try {
            val style = lib.GetWindowLongW(hwnd, GWL_STYLE)
            // A zero style means the read failed. A style without a caption is already borderless,
            // so nothing is saved or changed.
            if (style == 0 || (style and WS_CAPTION) == 0) return false
            // The target bounds are read before any change, so a missing configuration leaves the
            // window untouched.
            val bounds = window.graphicsConfiguration?.bounds ?: return false

            // Saved before changing the style so that exit can restore it; the catch below clears
            // both.
            savedStyle = style
            savedBounds = window.bounds

            // Clears 0x00C40000 (caption plus thick frame) and keeps every other style bit.
            lib.SetWindowLongW(hwnd, GWL_STYLE, style and (WS_CAPTION or WS_THICKFRAME).inv())

            // FRAMECHANGED makes Windows re-read the frame; the outer rect is unchanged.
            lib.SetWindowPos(
                hwnd, null, 0, 0, 0, 0,
                SWP_NOSIZE or SWP_NOMOVE or SWP_NOZORDER or SWP_NOOWNERZORDER or SWP_FRAMECHANGED,
            )
            // Cover the monitor.
            window.bounds = bounds
            true
        } catch (_: Throwable) {
            // Forget the saved state and stay windowed.
            savedStyle = null
            savedBounds = null
            false
        }
    }

    /**
     * Re-add the chrome and restore the pre-fullscreen placement. No-op if not active.
     */
    fun exit(window: Window) {
        val style = savedStyle ?: return
        val bounds = savedBounds
        // Cleared before restoring, so a failed restore still leaves active false, and a second
        // exit does nothing.
        savedStyle = null
        savedBounds = null
        val lib = user32 ?: return
        val hwnd = handle(window) ?: return
        runCatching {
            lib.SetWindowLongW(hwnd, GWL_STYLE, style)
            lib.SetWindowPos(
                hwnd,
                null,
                0,
                0,
                0,
                0,
                SWP_NOSIZE or SWP_NOMOVE or SWP_NOZORDER or SWP_NOOWNERZORDER or SWP_FRAMECHANGED,
            )
            // Placement is restored after the frame is rebuilt, so the old bounds apply to the
            // window with its caption back.
            bounds?.let { window.bounds = it }
        }
    }

    private interface User32Frame : StdCallLibrary {
        fun GetWindowLongW(hWnd: Pointer, nIndex: Int): Int
        fun SetWindowLongW(hWnd: Pointer, nIndex: Int, dwNewLong: Int): Int

        fun SetWindowPos(
            hWnd: Pointer,
            hWndInsertAfter: Pointer?,
            x: Int,
            y: Int,
            cx: Int,
            cy: Int,
            uFlags: Int,
        ): Boolean
    }
}
