package com.example.valvirix.player

/**
 * Picture-in-picture on desktop.
 */
object PlayerPip {
    val supported: Boolean = true

    val popsHostScreen: Boolean = true

    /** Moves the mini player into its own window. */
    fun enter() {
        // This only sets the flag; no window is created in this call.
        PlayerHub.miniInOwnWindow = true
    }
}
