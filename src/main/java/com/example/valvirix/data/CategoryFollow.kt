package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * A followed category, with the item count it was followed at and
 * how many items have been added since.
 */
@Serializable
data class CategoryFollow(
    val token: String,
    val label: String,
    val baselineCount: Int = 0,
    val addedCount: Int = 0,
    val followedAt: Long = 0L,
    val lastCheckedAt: Long = 0L,
    val auto: Boolean = false,
)
