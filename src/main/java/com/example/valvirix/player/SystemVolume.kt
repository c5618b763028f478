package com.example.valvirix.player

/**
 * OS master output volume; not supported on this platform.
 */
object SystemVolume {
    /** Always null: the master volume can't be read here. */
    fun current(): Float? = null

    /** No-op on this platform. */
    fun set(level: Float) = Unit
}
