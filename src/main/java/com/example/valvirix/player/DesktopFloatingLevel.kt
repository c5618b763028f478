/*
 * Keeps a titled frame above other apps on the macOS floating host by storing its title in
 * pendingFloatingTitle and calling raiseFloatingWindow at once, after queued AWT events, and on
 * each focus gain or loss; release undoes both.
 */
package com.example.valvirix.player

import java.awt.EventQueue
import java.awt.Frame
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener

object DesktopFloatingLevel {
    private var focusListener: WindowFocusListener? = null

    fun keepAboveOtherApps(window: Frame) {
        if (!isMacFloatingHost) return
        // Nothing happens for a null or blank title, since the title is what gets stored.
        val title = window.title?.takeIf { it.isNotBlank() } ?: return
        pendingFloatingTitle = title
        raiseFloatingWindow()
        runCatching { EventQueue.invokeLater { raiseFloatingWindow() } }
        val listener = object : WindowFocusListener {
            override fun windowGainedFocus(e: WindowEvent?) = raiseFloatingWindow()
            override fun windowLostFocus(e: WindowEvent?) = raiseFloatingWindow()
        }
        focusListener = listener
        runCatching { window.addWindowFocusListener(listener) }
    }

    fun release(window: Frame) {
        focusListener?.let { runCatching { window.removeWindowFocusListener(it) } }
        focusListener = null
        pendingFloatingTitle = null
    }
}
