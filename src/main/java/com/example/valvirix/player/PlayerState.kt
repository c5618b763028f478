package com.example.valvirix.player

/** Public read-only view of notable player state. */
data class PlayerState(
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = true,
    val positionMs: Long = 0L,
    val bufferedPositionMs: Long = 0L,
    val durationMs: Long = 0L,
    val speed: Float = 1f,
    val isMuted: Boolean = false,
    val volume: Float = 1f,
    val error: String? = null,
    val ended: Boolean = false,
    val resizeMode: ResizeMode = ResizeMode.FIT,
    // Decoded frame size and pixel aspect ratio. 0 = unknown.
    val videoWidth: Int = 0,
    val videoHeight: Int = 0,
    val pixelRatio: Float = 1f,
)
