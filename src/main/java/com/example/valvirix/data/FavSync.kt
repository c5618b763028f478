package com.example.valvirix.data

// Wire form: [[vod_id, removed_at], ...]; entries with fewer than two values are skipped.
fun wireRemovals(raw: List<List<Long>>, localId: (Long) -> String): List<Pair<String, Long>> =
    raw.mapNotNull { e -> if (e.size < 2) null else localId(e[0]) to e[1] }

// 90 days: change stamps of non-favorites older than this are dropped by the prune.
const val FAV_TOMBSTONE_TTL_SECONDS = 90L * 24 * 3600  // 7_776_000

// Per-favorite last-writer-wins by timestamps:
//  - A remote ADD applies only when it is STRICTLY newer than the local change stamp (or there is none);
//    it is stamped with remoteUpdatedAt.
//  - A remote REMOVAL applies only when it is strictly newer than the local change stamp (or there is
//    none), and never for an id the remote side also lists as added; it is stamped with its own time.
fun mergeRemoteFavorites(
    local: Set<String>,
    changedAt: Map<String, Long>,
    remoteAdds: List<String>,
    remoteRemovals: List<Pair<String, Long>>,
    remoteUpdatedAt: Long,
): FavMerge {
    // Work on copies so the caller's set and map are never mutated; the result carries the merged
    // state.
    val out = local.toMutableSet()
    val times = changedAt.toMutableMap()
    for (id in remoteAdds) {
        // An id already held locally is skipped without touching its stamp, so an add never
        // overwrites a newer local stamp.
        if (id in out) continue
        val localStamp = times[id]
        // Strict comparison: on equal timestamps the local state wins. Local stamp 100 and remote
        // 100 keeps it absent.
        if (localStamp == null || localStamp < remoteUpdatedAt) {
            out.add(id)
            times[id] = remoteUpdatedAt
        }
    }
    val removedIds = remoteAdds.toHashSet()
    for ((id, removedAt) in remoteRemovals) {
        if (id in removedIds) continue // defensive: never trust a peer that asserts both
        val localStamp = times[id]
        // Removing an absent id still records the stamp, keeping a tombstone. Local 100 and
        // removal 150 gives stamp 150; removal 100 is ignored.
        if (localStamp == null || localStamp < removedAt) {
            out.remove(id)
            times[id] = removedAt
        }
    }
    return FavMerge(out, times)
}

// Tombstones to push: change stamps whose favorite is currently absent. Entries without a wire id are
// dropped, since they can't be expressed to the server.
fun favTombstones(changedAt: Map<String, Long>, favorites: Set<String>, wireId: (String) -> Int?): List<List<Long>> =
    changedAt.mapNotNull { (id, at) ->
        if (id in favorites) null else wireId(id)?.let { listOf(it.toLong(), at) }
    }

// Hygiene: change-stamps for non-favorites older than [FAV_TOMBSTONE_TTL_SECONDS] are dropped.
fun pruneFavChangedAt(changedAt: Map<String, Long>, favorites: Set<String>, now: Long): Map<String, Long> {
    // For example, now 10_000_000 gives cutoff 2_224_000; a stamp exactly at the cutoff is kept.
    val cutoff = now - FAV_TOMBSTONE_TTL_SECONDS
    return changedAt.filter { (id, at) -> id in favorites || at >= cutoff }
}
