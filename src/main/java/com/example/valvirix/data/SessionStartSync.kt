package com.example.valvirix.data

/** Pulls and merges the sync state; any failure is ignored. */
internal suspend fun Session.pullAndMergeSyncQuietly() {
    // The result is discarded, so callers continue whether or not the pull succeeded.
    runCatching { pullAndMergeSync() }
}
