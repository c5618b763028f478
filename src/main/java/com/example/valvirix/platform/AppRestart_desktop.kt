package com.example.valvirix.platform

/**
 * restartApp does nothing on desktop, so this stays false.
 */
val appRestartSupported: Boolean = false
fun restartApp() {
    // No-op stub for desktop
}
