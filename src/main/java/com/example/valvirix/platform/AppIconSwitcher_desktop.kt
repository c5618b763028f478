package com.example.valvirix.platform

// Desktop actuals — inert.

val appIconSwitchSupported: Boolean = false

/**
 * Always "default", since switching is unsupported here.
 */
fun currentAppIcon(): String = "default"

fun switchAppIcon(name: String) {
    // No-op.
}
