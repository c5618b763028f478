/*
 * Image URLs pass through unchanged on desktop.
 */
package com.example.valvirix.platform

fun platformImageUrl(url: String): String = url
