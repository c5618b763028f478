package com.example.valvirix.data

/** Matches the "_s<season>e<episode>" suffix of series episode ids; stripping it leaves the series key. */
val EPISODE_ID_SUFFIX = Regex("_s\\d+e\\d+$")

/**
 * The first entry in this list that is an episode of [seriesId], or null if
 * there is none.
 */
fun List<WatchEntry>.newestOfSeries(seriesId: String): WatchEntry? =
    filter { it.id.startsWith("series_") }
        .firstOrNull { EPISODE_ID_SUFFIX.replace(it.id, "") == seriesId }

/**
 * Collapse watch entries to at most ONE card per series: entries are sorted
 * newest-first by [WatchEntry.updatedAt], and of each series' episodes
 * (ids "series_<seriesId>_s<S>e<E>") only the most recently updated one is
 * kept. Entries that are not series episodes pass through unchanged.
 */
fun List<WatchEntry>.oneCardPerSeries(): List<WatchEntry> {
    val seenSeries = LinkedHashSet<String>()
    // Sorting before filtering makes the first episode seen per series the newest; the sort is
    // stable, so equal timestamps keep their list order.
    return sortedByDescending { it.updatedAt }
        .filter { e ->
            val seriesKey = if (e.id.startsWith("series_")) EPISODE_ID_SUFFIX.replace(e.id, "") else null
            // add() returns false once the series key is already present, so every later, older
            // episode of that series is dropped.
            seriesKey == null || seenSeries.add(seriesKey)
        }
}
