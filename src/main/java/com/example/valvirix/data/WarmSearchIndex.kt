package com.example.valvirix.data

/**
 * Warms the repository's search index, then marks it ready. A failure is ignored and still marks
 * the index ready.
 */
internal suspend fun Session.warmSearchIndexQuietly() {
    runCatching { repository.warmSearchIndex() }
    // Set even after a failure, so the flag is always true on return.
    searchIndexReady = true
}
