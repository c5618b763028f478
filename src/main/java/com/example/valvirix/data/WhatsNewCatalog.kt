package com.example.valvirix.data

import com.example.valvirix.domain.Title
import com.example.valvirix.platform.nowEpochSeconds
import java.util.concurrent.CancellationException

/**
 * Builds the "What's New" catalog: movies and series added within the last
 * 7 days, de-duplicated by id, newest first, capped at 200 entries.
 */
internal suspend fun whatsNewCatalog(): List<Title> {
    // best-effort per kind: a failing movies() must not blank a
    // perfectly good series-only or movies-only result.
    val cutoff = nowEpochSeconds() - 7L * 24L * 3600L
    val movies = try {
        Session.repository.movies(null)
    } catch (c: CancellationException) {
        // Rethrown so the Throwable catch below never swallows coroutine cancellation.
        throw c
    } catch (t: Throwable) {
        Log.w("WhatsNew", "movies failed", t)
        emptyList()
    }
    val series = try {
        Session.repository.series(null)
    } catch (c: CancellationException) {
        throw c
    } catch (t: Throwable) {
        Log.w("WhatsNew", "series failed", t)
        emptyList()
    }
    // distinctBy keeps the first occurrence, so a movie wins over a series with the same id;
    // sorting before take keeps the 200 newest.
    return (movies + series)
        .filter { it.addedAt >= cutoff }
        .distinctBy { it.id }
        .sortedByDescending { it.addedAt }
        .take(200)
}
