package com.example.valvirix.data

import com.example.valvirix.data.xtream.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.nowEpochSeconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class XtreamContentRepository(
    private val channelMemo: CatalogMemo<Channel>,
    private val searchIndexMemo: CatalogMemo<Title>,
) : ContentRepository {
    override suspend fun searchIndex(): List<Title> =
        searchIndexMemo.get(nowEpochSeconds()) {
            // Prime category names before building the index.
            primeCategoryNames()
            // Fetch the live, movie and series tiers in parallel; a failing
            // tier contributes no titles.
            val raw = coroutineScope {
                val live = async {
                    runCatching { liveTitles(source.streams().getOrThrow(), includeLive = false) }
                        .getOrDefault(emptyList())
                }
                val movies = async {
                    // Movies in the GENERAL category are left out of the index.
                    runCatching { mapTitles(source.vodStreams().getOrThrow(), kind = MOVIES).filterNot { it.category == GENERAL } }
                        .getOrDefault(emptyList())
                }
                val series = async {
                    runCatching { source.seriesCatalog().getOrThrow().filterNot { it.category in SYNTHETIC_BUCKETS } }
                        .getOrDefault(emptyList())
                }
                // Results come back in async order (live, movies, series). The sort is stable, so
                // titles with equal scores keep that order.
                val (l, m, s) = awaitAll(live, movies, series)
                l + m + s
            }
            // Sort + relevance-boost off the main thread.
            withContext(Dispatchers.Default) {
                // Year outweighs the boost: the boost is at most 3, below the 10-point step per
                // year, so it only orders titles from the same year. A featured 2020 title scores
                // 20203, below a plain 2021 title at 20210.
                raw.sortedByDescending { t ->
                    t.year * 10 + when (t.category) {
                        FEATURED, TRENDING, NEW_RELEASES -> 3
                        MOVIES, TV_SERIES -> 2
                        LIVE_SPORTS -> 1
                        else -> 0
                    }
                }
            }
        }

    override suspend fun warmSearchIndex() {
        // Drive the memoised index build so the first real search is warm;
        // the result (or failure) is discarded here.
        runCatching { searchIndex() }
        // If the channel memo holds a folded view, materialise it off the
        // search path. No-op otherwise.
        val factory = channelMemo.peek() as? FoldedList ?: return
        withContext(Dispatchers.Default) { factory.warmSearchIndex() }
    }
}
