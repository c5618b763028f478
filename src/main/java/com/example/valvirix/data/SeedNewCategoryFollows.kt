package com.example.valvirix.data

import com.example.valvirix.platform.nowEpochSeconds
import kotlin.coroutines.cancellation.CancellationException

/**
 * Auto-follows movie and series categories detected as new for the
 * current UTC year. Each candidate token is recorded in
 * `seededFollowTokens` so it is only considered once.
 */

suspend fun Session.seedNewCategoryFollows() {
    val year = currentYearUtc()
    // A failing repository call counts as no categories, so one kind can still be seeded when the
    // other fails.
    val movieCats = runCatching { Session.repository.movieCategories() }
        .getOrDefault(emptyList())
        .filterNot { it.isGuide }
        .filter { isNewCategory(it.label, year) }
    val seriesCats = runCatching { Session.repository.seriesCategories() }
        .getOrDefault(emptyList())
        .filterNot { it.isGuide }
        .filter { isNewCategory(it.label, year) }
    val candidates = movieCats.map {
        Triple(FollowTokens.movieCategory(it.label), it.label, true)
    } + seriesCats.map {
        Triple(FollowTokens.seriesCategory(it.label), it.label, false)
    }
    val fresh = candidates.filterNot { it.first in Session.seededFollowTokens }
    if (fresh.isEmpty()) return
    val before = Session.followedCategories
    var follows = before
    var seeded = Session.seededFollowTokens
    // All follows added in one pass share this timestamp for addedAt and updatedAt.
    val now = nowEpochSeconds()
    for ((token, label, isMovie) in fresh) {
        // Skip if the same category is already followed.
        if (follows.any { it.token == token }) {
            // Still mark as seeded so the predicate is one-shot.
            seeded = seeded + token
            continue
        }
        // A failed count skips the token without marking it seeded, so it is tried again on the
        // next run.
        val count = runCatching {
            if (isMovie) Session.repository.movies(label).size
            else Session.repository.series(label).size
        }.onFailure { if (it is CancellationException) throw it }.getOrNull() ?: continue
        follows = follows + CategoryFollow(
            token = token,
            label = label,
            baselineCount = count,
            followedAt = now,
            lastCheckedAt = now,
            auto = true,
        )
        seeded = seeded + token
    }
    // Session and persisted state are written only when a follow or seeded token was added, so a
    // pass with no change writes nothing.
    if (follows != Session.followedCategories ||
        seeded != Session.seededFollowTokens
    ) {
        // Only the seeded follows are added, so a follow change made while counting stays.
        follows = Session.followedCategories + (follows - before.toSet()).filterNot { Session.isFollowingCategory(it.token) }
        com.example.valvirix.data.Session.followedCategories = follows
        com.example.valvirix.data.Session.seededFollowTokens = seeded
        com.example.valvirix.data.Session.updatePersisted {
            it.copy(
                followedCategories = follows,
                seededFollowTokens = seeded.toList(),
            )
        }
    }
}
