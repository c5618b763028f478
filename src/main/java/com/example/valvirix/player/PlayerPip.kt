package com.example.valvirix.player

/**
 * Picture-in-picture on desktop.
 */
actual object PlayerPip {
    actual val supported: Boolean = true

    actual val popsHostScreen: Boolean = true

    /** Moves the mini player into its own window. */
    actual fun enter() {
        // This only sets the flag; no window is created in this call.
        PlayerHub.miniInOwnWindow = true
    }
}
