package com.example.valvirix.data

import kotlinx.serialization.Serializable

/** One watch-progress row as the sync worker keeps it; [at] is the row's clock. */
@Serializable
data class WireProgress(
    val url: String,
    val title: String = "",
    val subtitle: String = "",
    val posterUrl: String? = null,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val seriesId: Int? = null,
    val at: Long = 0L,
)
