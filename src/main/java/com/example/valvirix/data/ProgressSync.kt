package com.example.valvirix.data

/**
 * Account progress sync — pure merge logic (no Android / network), so the
 * conflict-handling contract is unit-testable in isolation.
 *
 * Two ideas keep manual actions (delete, "mark watched") stable across
 * devices:
 *
 * 1. Content KEYS, not entry ids. The local entry id depends on how the
 *    item was opened ("movie_12" vs. "series_98"), so a tombstone keyed by
 *    the id stops matching whenever an entry arrives with a different id
 *    for the same content. A key names the content itself: [progressKeys].
 * 2. `updatedAt` is one clock: a newer remote position beats an older
 *    removal (rewatch after delete), while a removal at or after a row's
 *    clock drops that row (key "u:" for the stream url, key "s:" for the
 *    whole series).
 */

/** Age after which tombstones are pruned (90 days). */
const val PROGRESS_TOMBSTONE_TTL_SECONDS = 90L * 24 * 60 * 60

/** Maximum number of tombstones kept (newest survive the clamp). */
const val PROGRESS_TOMBSTONE_CAP = 300

/** Series id packed in the entry id: 'series_98' -> 98, 'movie_12' -> null. */
fun seriesIdOfEntry(id: String): Int? {
    val show = EPISODE_ID_SUFFIX.replace(id, "")
    return if (show.startsWith("series_")) show.substring("series_".length).toIntOrNull() else null
}

/**
 * The content keys one watched item answers to: its exact stream-url key
 * ("u:") and, for a series, a whole-series key ("s:").
 */
fun progressKeys(url: String?, seriesId: Int?): List<String> = listOfNotNull(
    url?.takeIf { it.isNotBlank() }?.let { "u:$it" },
    seriesId?.let { "s:$it" },
)

/** [progressKeys] of a local entry. */
fun progressKeysOf(e: WatchEntry): List<String> =
    progressKeys(e.streamUrl, seriesIdOfEntry(e.id))

/** True when any of [keys] was deleted at or after the item's [at] clock. */
fun progressRemoved(keys: List<String>, at: Long, removed: Map<String, Long>): Boolean =
    keys.any { k -> removed[k]?.let { it >= at } == true }

/**
 * Merges the remote tombstone list into the local map (per key, the
 * later deletion clock wins; blank keys are ignored) and prunes the union.
 */
fun mergeProgressTombstones(
    local: Map<String, Long>,
    remote: List<WireProgressRemoval>,
    now: Long,
): Map<String, Long> {
    val out = local.toMutableMap()
    for (r in remote) {
        if (r.k.isBlank()) continue
        val prev = out[r.k]
        // Strict greater-than keeps the local clock on a tie, so merging the same list twice
        // changes nothing.
        if (prev == null || r.at > prev) out[r.k] = r.at
    }
    return pruneProgressTombstones(out, now)
}

/** Keeps tombstones inside the TTL and the global cap, newest first. */
fun pruneProgressTombstones(removed: Map<String, Long>, now: Long): Map<String, Long> {
    // now and every tombstone clock must be in seconds, the unit of the TTL; a row older than now
    // minus 90 days is pruned even if it is under the cap.
    val cutoff = now - PROGRESS_TOMBSTONE_TTL_SECONDS
    // Returns the very same map when nothing is out of range, so callers pay no copy on the common
    // path.
    if (removed.size <= PROGRESS_TOMBSTONE_CAP && removed.values.all { it >= cutoff }) return removed
    // The TTL filter runs before the cap, so expired rows never take one of the 300 slots.
    return removed.entries
        .filter { it.value >= cutoff }
        .sortedByDescending { it.value }
        .take(PROGRESS_TOMBSTONE_CAP)
        .associate { it.key to it.value }
}

/**
 * Merges the server's progress rows into the local list.
 *
 *  - **Deletions propagate both ways.** A local or remote row whose keys
 *    carry a tombstone at or after the row's own clock is dropped.
 *  - **Legacy rows** (clock 0) with a movie-shaped id but a series-shaped
 *    stream url are dropped as ambiguous.
 *  - Remote rows whose url a kept local row already owns are skipped.
 *  - **Rows with the same id** are resolved by clock: the newer wins,
 *    equal clocks keep the local row.
 *
 * The result holds at most 20 entries, newest first.
 * [fromWire] maps one wire row to a [WatchEntry] (null = unusable row).
 */
fun mergeRemoteProgress(
    local: List<WatchEntry>,
    removed: Map<String, Long>,
    remote: List<WireProgress>,
    remoteRemovals: List<WireProgressRemoval>,
    now: Long,
    fromWire: (WireProgress) -> WatchEntry?,
): ProgressMerge {
    // Remote removals join the local tombstones first, so in this same pass they drop local rows
    // as well as remote ones.
    val tombs = mergeProgressTombstones(removed, remoteRemovals, now)

    // Drop local rows deleted at or after their clock, and ambiguous legacy rows.
    val kept = local.filterNot { e ->
        val dropByDelete = progressRemoved(progressKeysOf(e), e.updatedAt, tombs)
        val legacyAmbiguous = e.updatedAt == 0L &&
            e.id.startsWith("movie_") &&
            e.streamUrl?.substringBefore('?')?.contains("/series/") == true
        dropByDelete || legacyAmbiguous
    }
    // Built from kept rows only, so a local row just dropped by a tombstone does not block a newer
    // remote row for the same url.
    val ownUrls = kept.mapNotNull { it.streamUrl }.toHashSet()
    // Tombstones are checked on the wire keys, including the series key, before fromWire can skip
    // or reshape the row.
    val incoming = remote
        .filter { !progressRemoved(progressKeys(it.url, it.seriesId), it.at, tombs) }
        .filter { it.url !in ownUrls }
        .mapNotNull(fromWire)
    // Same id on both sides: the newer clock wins, ties keep the first (local) row.
    val merged = (kept + incoming)
        .groupBy { it.id }
        .map { (_, g) -> g.maxByOrNull { it.updatedAt } ?: g.first() }
    // Sorting comes before take(20), so the oldest rows fall off, not arbitrary ones.
    return ProgressMerge(
        entries = merged.sortedByDescending { it.updatedAt }.take(20),
        removed = tombs,
    )
}

/**
 * Removes one entry (and, for a series-shaped id, every row of that
 * series under other ids) recording a tombstone per content key so a
 * later remote row with an older clock cannot resurrect it.
 *
 * @return the new list + the pruned tombstone map; returns the inputs
 *   unchanged when there was nothing to remove.
 */
fun removeWatchEntry(
    entries: List<WatchEntry>,
    removed: Map<String, Long>,
    id: String,
    now: Long,
): Pair<List<WatchEntry>, Map<String, Long>> {
    // A movie id gives null, so only that exact id is removed.
    val series = seriesIdOfEntry(id)
    val gone = entries.filter { e ->
        e.id == id || (series != null && seriesIdOfEntry(e.id) == series)
    }
    // Nothing matched, so no tombstone is written.
    if (gone.isEmpty()) return entries to removed
    // Every key gets the same now clock; deleting series_98 with url x records "u:x" and "s:98".
    val keys = gone.flatMap { progressKeysOf(it) }.toSet()
    return entries.filterNot { it in gone } to
        pruneProgressTombstones(removed + keys.associateWith { now }, now)
}

/**
 * Manual "mark watched": the entry with [id] leaves the list and its
 * stream [url] key is tombstoned, so other devices drop the row while a
 * newer watch still comes back through [mergeRemoteProgress].
 */
fun finishWatchEntry(
    entries: List<WatchEntry>,
    removed: Map<String, Long>,
    id: String,
    url: String?,
    now: Long,
): Pair<List<WatchEntry>, Map<String, Long>> {
    // No series id is passed, so only the "u:" key is tombstoned and other episodes of the series
    // survive.
    val keys = progressKeys(url, null)
    // A null or blank url writes no tombstone, but the entry is still removed below.
    val nextRemoved =
        if (keys.isEmpty()) removed else pruneProgressTombstones(removed + keys.associateWith { now }, now)
    return entries.filter { it.id != id } to nextRemoved
}

/**
 * Clears only the exact current progress keys of one entry; the same
 * content saved under another stream URL stays deleted.
 */
fun reviveWatchEntry(removed: Map<String, Long>, e: WatchEntry): Map<String, Long> {
    val keys = progressKeysOf(e)
    // Both the "u:" and "s:" keys are cleared; if neither is present the same map is returned.
    return if (keys.any { it in removed }) removed - keys.toSet() else removed
}

/** Wire mapping for a locally watched item — null if the entry has no
 * (or a blank) stream url. */
fun wireProgressFrom(e: WatchEntry): WireProgress? {
    val url = e.streamUrl ?: return null
    if (url.isBlank()) return null
    return WireProgress(
        url = url,
        title = e.title,
        subtitle = e.subtitle,
        posterUrl = e.posterUrl,
        positionMs = e.positionMs,
        durationMs = e.durationMs,
        seriesId = seriesIdOfEntry(e.id),
        at = e.updatedAt,
    )
}

/** Rebuilds a minimal local entry (player-resumable) from a wire row. */
fun watchEntryFromWire(p: WireProgress): WatchEntry? {
    // Series-shaped url without a series id: the series cannot be
    // reconstructed — skip it rather than import a phantom entry.
    val path = p.url.substringBefore('?')
    if (p.seriesId == null && path.contains("/series/")) return null
    // Series rows use the series id; movie rows the numeric file name of the url.
    val id = p.seriesId?.let { "series_$it" }
        ?: "movie_${p.url.substringAfterLast('/').substringBefore('.').toIntOrNull() ?: return null}"
    // A url ending in "/12.mp4" gives "movie_12"; a non-numeric file name gives null.
    return WatchEntry(
        id = id,
        title = p.title,
        subtitle = p.subtitle,
        isSeries = p.seriesId != null,
        positionMs = p.positionMs,
        durationMs = p.durationMs,
        posterUrl = p.posterUrl,
        streamUrl = p.url,
        updatedAt = p.at,
    )
}
