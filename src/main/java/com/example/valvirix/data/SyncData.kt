package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * What one device keeps on the sync worker for one source: favourites (wire ids, with
 * `[id, removedAt]` removals) and watch progress (rows and content-key tombstones).
 */
@Serializable
data class SyncData(
    val favorites: List<Long> = emptyList(),
    val favoriteRemovals: List<List<Long>> = emptyList(),
    val progress: List<WireProgress> = emptyList(),
    val progressRemovals: List<WireProgressRemoval> = emptyList(),
    val updatedAt: Long = 0L,
)
