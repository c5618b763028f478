package com.example.valvirix.platform

// Desktop actuals — inert.

actual val appIconSwitchSupported: Boolean = false

/**
 * Always "default", since switching is unsupported here.
 */
actual fun currentAppIcon(): String = "default"

actual fun switchAppIcon(name: String) {
    // No-op.
}
