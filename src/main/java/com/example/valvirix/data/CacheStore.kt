package com.example.valvirix.data

// --- Bounded-cache eviction policy ---

/** Hard cap on the total on-disk catalog cache. */
internal const val CACHE_MAX_BYTES: Long = 48L * 1024 * 1024
/** Per-entry TTL, anchored on `lastModifiedMillis`. */
internal const val CACHE_MAX_AGE_MILLIS: Long = 30L * 24 * 60 * 60 * 1000
/** Suffix of the write-then-rename temp files. */
internal const val CACHE_TMP_SUFFIX = ".tmp"
/** A `*.tmp` older than this is treated as an orphan from an interrupted write and deleted. */
internal const val CACHE_TMP_MIN_AGE_MILLIS: Long = 60_000L

/**
 * Read-side TTL gate: whether a cached value is still servable given its age (millis), or `null`
 * when no age is known (always servable).
 */
internal fun cacheServable(ageMillis: Long?, maxAgeMillis: Long = CACHE_MAX_AGE_MILLIS): Boolean =
    ageMillis == null || ageMillis <= maxAgeMillis

/**
 * The eviction decision behind [cacheTrim]: which files (by name) to delete so the cache fits both
 * [maxBytes] and [maxAgeMillis]. Entries older than [maxAgeMillis] are deleted; orphan `*.tmp` files
 * are deleted outright once past [CACHE_TMP_MIN_AGE_MILLIS]. Survivors are evicted oldest-first
 * until the total fits, with the name as a stable tiebreaker.
 */
internal fun cacheEvictions(
    entries: List<CacheEntry>,
    nowMillis: Long,
    maxBytes: Long = CACHE_MAX_BYTES,
    maxAgeMillis: Long = CACHE_MAX_AGE_MILLIS,
): List<String> {
    // Orphan temp files are judged only by their own age and never count toward the size budget; a
    // temp file no older than a minute is left alone as a possible in-progress write.
    val evict = mutableListOf<String>()
    val live = mutableListOf<CacheEntry>()
    for (e in entries) {
        // A future timestamp gives a negative age, so that entry is never evicted for age.
        val age = nowMillis - e.lastModifiedMillis
        if (e.name.endsWith(CACHE_TMP_SUFFIX)) {
            if (age > CACHE_TMP_MIN_AGE_MILLIS) evict += e.name
        } else if (age > maxAgeMillis) {
            evict += e.name
        } else {
            live += e
        }
    }
    var total = live.sumOf { it.sizeBytes }
    if (total <= maxBytes) return evict
    // Sorting by name after time keeps the eviction order deterministic when timestamps tie.
    live.sortWith(compareBy({ it.lastModifiedMillis }, { it.name }))
    for (e in live) {
        // The check runs before each eviction, so it stops as soon as the total fits: with
        // maxBytes 10 and sizes 6, 6, 6, it evicts two entries and keeps 6.
        if (total <= maxBytes) break
        evict += e.name
        total -= e.sizeBytes
    }
    return evict
}
