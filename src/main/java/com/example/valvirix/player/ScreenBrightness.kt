package com.example.valvirix.player

/**
 * Screen brightness control. Currently a no-op: [current] reports no level
 * and [set] does nothing.
 */
object ScreenBrightness {
    /**
     * Callers must handle null, since no level is ever reported.
     */
    fun current(): Float? = null

    fun set(level: Float) = Unit
}
