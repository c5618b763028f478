/*
 * Fetches every movie for the search index, turning any non-cancellation failure into a logged
 * empty list.
 */
package com.example.valvirix.data

import com.example.valvirix.domain.Title
import java.util.concurrent.CancellationException

internal suspend fun XtreamContentRepository.loadSearchMovies(): List<Title> =
    try {
        Result.success(api.getMovies(null).map { it.toTitle() })
    } catch (c: CancellationException) {
        // Rethrown so coroutine cancellation still propagates.
        throw c
    } catch (t: Throwable) {
        Log.w("Xtream", "search index: movies failed", t)
        Result.failure(t)
    }.getOrDefault(emptyList<Title>())
