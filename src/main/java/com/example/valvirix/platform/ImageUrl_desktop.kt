package com.example.valvirix.platform

/**
 * URLs pass through unchanged on desktop.
 */
actual fun platformImageUrl(url: String): String = url
