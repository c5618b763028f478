package com.example.valvirix.platform

/**
 * restartApp does nothing on desktop, so this stays false.
 */
actual val appRestartSupported: Boolean = false
actual fun restartApp() {
    // No-op stub for desktop
}
