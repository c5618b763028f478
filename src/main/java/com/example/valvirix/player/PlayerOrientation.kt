package com.example.valvirix.player

/**
 * Locks the host window to landscape while in the player. No-op on desktop.
 */
actual object PlayerOrientation {
    /**
     * Desktop has no orientation lock, so both values are ignored.
     */
    actual fun setLandscape(active: Boolean) {}
}
