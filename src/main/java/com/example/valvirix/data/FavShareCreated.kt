package com.example.valvirix.data

/**
 * ok flags success; code, count and message default to empty or zero.
 */
data class FavShareCreated(
    val ok: Boolean,
    val code: String = "",
    val count: Int = 0,
    val message: String = "",
) {
    /** The share's id, as the share address names it: its code. */
    val shareId: String get() = code
}
