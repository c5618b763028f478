/*
 * Reconnect state for a stream: retry attempt count, terminal failure flag, and the latest error.
 */
package com.example.valvirix.ui.components

data class StreamHealth(
    val reconnecting: Boolean = false,
    val attempt: Int = 0,
    val failed: Boolean = false,
    val lastError: String? = null,
)
