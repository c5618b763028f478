package com.example.valvirix.ui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * State of the docked TV keyboard for one screen: open/closed, whether it is
 * enabled, whether a host is present, and the OK-key press tracking.
 */
@Stable
class DockedTvKeyboard internal constructor() {
    /**
     * Held in Compose state so readers of isOpen recompose. The plain vars below trigger no
     * recomposition when they change.
     */
    private val isOpenState = mutableStateOf(false)
    val isOpen: Boolean
        get() = isOpenState.value

    private fun setOpen(value: Boolean) { isOpenState.value = value }

    internal var enabled: Boolean = false

    internal var hostPresent: Boolean = false

    /** Set when the keyboard was closed in favour of the device keyboard. */
    internal var handOff: Boolean = false

    /** Tracks whether an OK key down has been seen, so the key up opens the keyboard. */
    private var okPressed = false

    /** The keyboard may only open while enabled and a host is present. */
    val available: Boolean get() = enabled && hostPresent

    /**
     * When unavailable, nothing changes and false is returned. A successful open clears handOff.
     */
    fun open(): Boolean {
        if (!available) return false
        handOff = false
        setOpen(true)
        return true
    }
    fun close() { setOpen(false) }

    /** A device keyboard just opened; the docked one must not stack with it. */
    internal fun closeForDeviceKeyboard() { handOff = true; setOpen(false) }

    /** Consumes an OK key press; the key up opens the keyboard. */
    internal fun onOkKey(e: KeyEvent): Boolean = when (e.type) {
        KeyEventType.KeyDown -> {
            okPressed = true
            true
        }
        // A key up with no matching key down seen here is left unconsumed.
        KeyEventType.KeyUp -> {
            if (okPressed) {
                okPressed = false
                // The key up is consumed even when open() refuses because the keyboard is
                // unavailable.
                open()
                true
            } else {
                false
            }
        }
        else -> false
    }
}
