package com.example.valvirix.data

import com.example.valvirix.domain.Title
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Builds the search index: all movies + series, fetched in parallel (async/await) and
 * de-duplicated by id. Live TV is not included.
 *
 * Each upstream is read independently: if one fails it contributes nothing
 * to the index instead of aborting it. Nested `coroutineScope` → structured concurrency.
 */
internal suspend fun XtreamContentRepository.buildSearchIndex(): List<Title> = coroutineScope {
    // Both fetches start before either is awaited. distinctBy keeps the first entry, so a movie
    // beats a series with its id.
    val movies = async { loadSearchMovies() }
    val series = async { loadSearchSeries() }
    (movies.await() + series.await()).distinctBy { it.id }
}
