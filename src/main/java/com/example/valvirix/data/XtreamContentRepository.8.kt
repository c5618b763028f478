package com.example.valvirix.data

import com.example.valvirix.data.xtream.XtreamApi
import com.example.valvirix.domain.Title
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class XtreamContentRepository(
    private val api: XtreamApi,
) : ContentRepository {

    companion object {
        /** Ids of the synthetic categories, as opposed to the provider's own categories. */
        internal val SYNTHETIC_BUCKETS: Set<String> = CategoryGroups.SYNTHETIC_CATEGORY_IDS
    }

    /**
     * Any failure returns null rather than throwing.
     */
    override suspend fun timeshiftUrl(channelId: String, startEpochSec: Long, durationMin: Int): String? =
        runCatching { api.timeshiftStreamUrl(channelId, startEpochSec, durationMin) }.getOrNull()

    override suspend fun favoriteTitles(ids: Set<String>): List<Title> {
        if (ids.isEmpty()) return emptyList()
        // Failure loading either movie or series rails returns an empty list, not partial
        // favorites.
        val movies = try { movieRails() } catch (e: Throwable) { return emptyList() }
        val series = try { seriesRails() } catch (e: Throwable) { return emptyList() }
        // A title appearing in several rails is kept once, by id.
        return try {
            (movies + series)
                .flatMap { it.items }
                .distinctBy { it.id }
                .filter { it.id in ids }
        } catch (e: Throwable) { emptyList() }
    }

    override suspend fun favoriteChannels(ids: Set<String>): List<com.example.valvirix.domain.Channel> {
        if (ids.isEmpty()) return emptyList()
        val catNameById = try { liveCats().associate { it.id to it.name } } catch (e: Throwable) { return emptyList() }
        val all = try { allChannels() } catch (e: Throwable) { return emptyList() }
        return try {
            // Favorite ids are strings, so streamId is compared as text; unknown categories are
            // labelled "Live".
            all.filter { it.streamId.toString() in ids }
                .map { ch -> ch.toDomain(catNameById[ch.categoryId] ?: "Live") }
        } catch (e: Throwable) { emptyList() }
    }

    override suspend fun search(query: String): List<Title> {
        val q = query.trim()
        if (q.isBlankForMatch()) return emptyList()
        return runCatching {
            // Matching runs on Dispatchers.Default; any failure yields no results.
            withContext(Dispatchers.Default) { searchIndex().searchMatches(q) }
        }.getOrDefault(emptyList())
    }

}
