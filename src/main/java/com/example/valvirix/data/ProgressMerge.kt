package com.example.valvirix.data

/**
 * Result of merging watch-progress entries.
 */
data class ProgressMerge(
    /** The merged watch-progress list. */
    val entries: List<WatchEntry>,
    /** Removed entries, keyed by entry key. */
    val removed: Map<String, Long>,
)
