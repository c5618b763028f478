package com.example.valvirix.player

/**
 * Locks the host window to landscape while in the player. No-op on desktop.
 */
object PlayerOrientation {
    /**
     * Desktop has no orientation lock, so both values are ignored.
     */
    fun setLandscape(active: Boolean) {}
}
