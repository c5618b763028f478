package com.example.valvirix.player

/**
 * Full-immersive (fullscreen) mode for the playing screen. No-op on desktop.
 */
object PlayerImmersive {
    /**
     * Intentionally empty: true and false both leave the window unchanged.
     */
    fun set(active: Boolean) {}
}
