package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * Persisted record for a followed series. Every field has a default, so
 * missing fields decode to them.
 */
@Serializable
data class SeriesFollow(
    val label: String = "",
    val episodeCount: Int = -1,
    val addedCount: Int = 0,
    val sample: List<String> = emptyList(),
    val lastCheckedAt: Long = 0L,
)
