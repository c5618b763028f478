package com.example.valvirix.data

import com.example.valvirix.domain.Category
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.HomeFeed
import com.example.valvirix.domain.Rail

/**
 * A repository with nothing in it, so the UI shows an empty state.
 *
 * Calls not overridden here keep the [ContentRepository] defaults.
 */
object EmptyContentRepository : ContentRepository {
    /**
     * Each call returns at once with no items and never suspends, so callers get an empty result
     * without waiting.
     */
    override suspend fun homeFeed() = HomeFeed()
    override suspend fun liveCategories(): List<Category> = emptyList()
    override suspend fun channels(categoryLabel: String): List<Channel> = emptyList()
    override suspend fun movieCategories(): List<Category> = emptyList()
    override suspend fun movieRails(): List<Rail> = emptyList()
    override suspend fun seriesCategories(): List<Category> = emptyList()
    override suspend fun seriesRails(): List<Rail> = emptyList()
}
