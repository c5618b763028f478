package com.example.valvirix.data

import com.example.valvirix.domain.Category
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.HomeFeed
import com.example.valvirix.domain.Programme
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title

/**
 * Only the first seven members must be implemented. Every other member has a default, so an
 * implementation that skips one gets an empty list, null or the unchanged title instead of an
 * error.
 */
interface ContentRepository {
    /** Home feed. */
    suspend fun homeFeed(): HomeFeed

    /** Live-TV categories. */
    suspend fun liveCategories(): List<Category>

    /** Live channels for one category. */
    suspend fun channels(categoryLabel: String): List<Channel>

    /** Movie categories for the browser screen. */
    suspend fun movieCategories(): List<Category>

    /** Movie rails. */
    suspend fun movieRails(): List<Rail>

    /** Series categories for the browser screen. */
    suspend fun seriesCategories(): List<Category>

    /** Series rails. */
    suspend fun seriesRails(): List<Rail>

    /** Movies for one category. Default = empty list. */
    suspend fun movies(categoryLabel: String?): List<Title> = emptyList()

    /** Series for one category. Default = empty list. */
    suspend fun series(categoryLabel: String?): List<Title> = emptyList()

    /** Full detail for a title; the default returns it unchanged. */
    suspend fun details(title: Title): Title = title

    /** Backdrop URL of the detailed title, or null when it is missing or blank. */
    suspend fun heroBackdrop(title: Title): String? = details(title).backdropUrl ?.takeIf { it.isNotBlank() }

    /** "More like this" for the detail page. Default = empty. */
    suspend fun moreLikeThis(title: Title): List<Title> = emptyList()

    /** Full-catalog text search. Default = empty. */
    suspend fun search(query: String): List<Title> = emptyList()

    /** The searchable full-catalog pool. Default = empty. */
    suspend fun searchIndex(): List<Title> = emptyList()

    /** Fetches the search pool ahead of the first query. No-op default. */
    suspend fun warmSearchIndex() { }

    /** Live-channel search. Default = empty. */
    suspend fun searchChannels(query: String): List<Channel> = emptyList()

    /** Listings for a channel, at most [limit] entries. Default = empty. */
    suspend fun epg(channelId: String, limit: Int = 3): List<Programme> = emptyList()

    /** The channel's full guide. Default = empty. */
    suspend fun fullEpg(channelId: String): List<Programme> = emptyList()

    /** The catchup URL for one programme, or null when none is available. */
    suspend fun timeshiftUrl(channelId: String, startEpochSec: Long, durationMin: Int): String? = null

    /** Details for an explicit set of favorite ids. Default = empty list. */
    suspend fun favoriteTitles(ids: Set<String>): List<Title> = emptyList()

    /**
     * Channel counterpart of favoriteTitles. The default returns an empty list for any set of ids,
     * including an empty one.
     */
    suspend fun favoriteChannels(ids: Set<String>): List<Channel> = emptyList()
}
