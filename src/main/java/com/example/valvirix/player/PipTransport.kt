package com.example.valvirix.player

/**
 * Play/pause and previous/next handlers plus playback state for the PiP controls.
 */
object PipTransport {
    var onPlayPause: (() -> Unit)? = null
    var onPrev: (() -> Unit)? = null
    var onNext: (() -> Unit)? = null
    var isPlaying: Boolean = false
    var hasPrevNext: Boolean = false

    /**
     * Drops all three handlers and resets both flags in one call.
     */
    fun clear() { onPlayPause = null; onPrev = null; onNext = null; isPlaying = false; hasPrevNext = false }
}
