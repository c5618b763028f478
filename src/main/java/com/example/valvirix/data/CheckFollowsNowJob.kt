package com.example.valvirix.data

import com.example.valvirix.platform.nowEpochSeconds

/**
 * Runs the follow check once.
 */
suspend fun Session.checkFollowsNowJob() {
            // Single pass; nothing here repeats or catches failures.
            runFollowCheck()
        }

/**
 * Counts each followed category's items against the count it was followed (or last seen) at,
 * and each followed series' episodes against its last known episode count. A failed count
 * leaves that follow as it was.
 */
private suspend fun Session.runFollowCheck() {
    val now = nowEpochSeconds()
    followedCategories = followedCategories.map { f ->
        val label = FollowTokens.labelOf(f.token) ?: f.label
        val count = runCatching {
            if (FollowTokens.isMovieCategory(f.token)) repository.movies(label).size else repository.series(label).size
        }.getOrNull() ?: return@map f
        f.copy(addedCount = (count - f.baselineCount).coerceAtLeast(0), lastCheckedAt = now)
    }
    val series = followedSeries.mapValues { (id, f) ->
        val title = stubTitleForId(id) ?: return@mapValues f
        val episodes = runCatching { repository.details(title).episodes }.getOrNull() ?: return@mapValues f
        if (f.episodeCount < 0) return@mapValues f.copy(episodeCount = episodes.size, lastCheckedAt = now)
        f.copy(
            addedCount = f.addedCount + (episodes.size - f.episodeCount).coerceAtLeast(0),
            episodeCount = episodes.size,
            sample = episodes.drop(f.episodeCount).take(FOLLOW_SAMPLE_MAX).map { it.title },
            lastCheckedAt = now,
        )
    }
    updatePersisted { it.copy(followedSeries = series) }
}
