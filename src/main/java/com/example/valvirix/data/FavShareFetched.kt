/*
 * Carries a fetch result: success flag, an optional names payload and a message.
 */
package com.example.valvirix.data

/**
 * Defaults let a result be built from ok alone.
 */
data class FavShareFetched(
    val ok: Boolean,
    val names: FavShareNames? = null,
    val message: String = "",
)
