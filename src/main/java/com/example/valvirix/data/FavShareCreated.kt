package com.example.valvirix.data

/**
 * ok flags success; code, count and message default to empty or zero.
 */
data class FavShareCreated(
    val ok: Boolean,
    val code: String = "",
    val count: Int = 0,
    val message: String = "",
)
