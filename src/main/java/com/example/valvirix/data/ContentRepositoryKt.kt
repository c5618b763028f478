@file:JvmName("ContentRepositoryKt")

package com.example.valvirix.data

import com.example.valvirix.domain.Title
import java.util.Locale

/** Maximum number of titles returned by a local search. */
const val SEARCH_CAP: Int = 120

/** Maximum number of channels returned by a channel search. */
const val CHANNEL_SEARCH_CAP: Int = 120

/** Deterministic per-name gradient pairs, so a name keeps the same palette across sessions. */
private val gradientPalette: List<Pair<Long, Long>> = listOf(
    0xFF12559EL to 0xFF0A1A2EL, 0xFF6A2CB0L to 0xFF1A0E2EL, 0xFF128A3EL to 0xFF0A2418L,
    0xFFC26A12L to 0xFF2A1406L, 0xFF0A8A90L to 0xFF062024L, 0xFFC01F5AL to 0xFF2A0A1EL,
    0xFF2E6AD1L to 0xFF0E1226L, 0xFF8A9A2EL to 0xFF1A1C08L, 0xFFB0356AL to 0xFF2A0E1EL,
    0xFF9E3B2EL to 0xFF2A0E0AL, 0xFF3AA0A8L to 0xFF08222BL, 0xFF0B1E3DL to 0xFF6A2CB0L,
)

/** Deterministic flat colors for live-channel glyphs. */
private val channelColors: List<Long> = listOf(
    0xFF1E88E5L, 0xFF1565C0L, 0xFF0288D1L, 0xFF00A65AL, 0xFF00875AL, 0xFF7E57C2L,
    0xFF9C4DCCL, 0xFFE53935L, 0xFFC79A3EL, 0xFF1976D2L, 0xFFF06292L, 0xFF43A047L,
)

/** Cuts the list to [cap] items, marking [slice] as truncated when anything was dropped. */
internal fun <T> List<T>.cappedTo(cap: Int, slice: SearchSlice): List<T> =
    if (size <= cap) this else CappedList(take(cap), setOf(slice))

/** The slices a capped list was truncated in; empty for an uncapped list. */
fun List<*>.truncatedSlices(): Set<SearchSlice> =
    (this as? CappedList)?.truncated ?: emptySet()

/** Remove-only filter that carries forward the truncation annotation of a capped input. */
fun <T> List<T>.filterNotKeepingCap(predicate: (T) -> Boolean): List<T> {
    val kept = filterNot(predicate)
    // Read before wrapping, so a plain input stays a plain list.
    val truncated = truncatedSlices()
    // A capped input stays marked truncated even when filtering leaves fewer items than the cap.
    return if (truncated.isEmpty()) kept else CappedList(kept, truncated)
}

/**
 * Cap for mixed Movies + Series results. When the pool exceeds [cap], movies get at least
 * half of the budget and any share series can't fill; series get the rest. Order is movies
 * first, then series.
 */
internal fun List<Title>.balancedSearchCap(cap: Int = SEARCH_CAP): List<Title> {
    // A list within the cap comes back as is, with no annotation, so truncatedSlices() reports
    // nothing for it.
    if (size <= cap) return this
    // Partition keeps input order inside each group. The first part holds the titles where
    // isSeries is true.
    val (series, movies) = partition { it.isSeries }
    val half = cap / 2
    // With cap 120: 200 movies and 30 series give 90 movies and 30 series. 10 movies and 200
    // series give 10 and 110. 100 of each give 60 and 60.
    val moviesShare = minOf(movies.size, maxOf(half, cap - series.size))
    val seriesShare = cap - moviesShare
    val kept = movies.take(moviesShare) + series.take(seriesShare)
    return CappedList(
        kept,
        setOfNotNull(
            // A slice is truncated iff it had more items than its share.
            if (moviesShare < movies.size) SearchSlice.Movies else null,
            if (seriesShare < series.size) SearchSlice.Series else null,
        ),
    )
}

/** Match tier: whole-name prefix > word prefix > anywhere. */
private fun searchScore(name: String, q: String): Int = when {
    // An empty query matches every name at the same tier. The stable sort then keeps input order.
    q.isEmpty() -> 1
    name.startsWith(q) -> 3
    name.split(' ', '-', ':', '.', '_').any { it.startsWith(q) } -> 2
    else -> 1
}

/**
 * Local search: normalized substring match, ranked by tier before the balancing cap so the
 * budget goes to the best matches.
 */
internal fun List<Title>.searchMatches(query: String): List<Title> {
    val q = normalizeForMatch(query)
    val names = foldedNamesOf(this) { it.title }
    // Working on indices keeps each folded name tied to its title through the sort.
    return indices
        .filter { names[it].contains(q) }
        .map { it to searchScore(names[it], q) }
        .sortedByDescending { it.second }
        .map { this[it.first] }
        .balancedSearchCap()
}

/** 31-hash seed of a string. Non-negative except for a hash of Int.MIN_VALUE. */
private fun seedOf(s: String): Int {
    var h = 0
    // Int overflow wraps silently, so long names still give a stable hash.
    for (c in s) h = h * 31 + c.code
    return if (h < 0) -h else h
}

/** Stable gradient pair for a name (index = seed % palette.size). */
fun gradientFor(name: String): Pair<Long, Long> =
    gradientPalette[seedOf(name) % gradientPalette.size]

/** Stable flat color for a channel name (index = seed % palette.size). */
fun colorFor(name: String): Long = channelColors[seedOf(name) % channelColors.size]

/** Initials: first letters of the first two words, or the first two letters of a single word, uppercased. */
fun initialsOf(name: String): String {
    // Consecutive separators leave blank parts, which are dropped. A name made only of separators
    // yields "?".
    val words = name.split(' ', '-', '_').filter { it.isNotBlank() }
    return when {
        words.isEmpty() -> "?"
        // A one-letter word yields a single initial.
        words.size == 1 -> words[0].take(2).uppercase()
        else -> ("${words[0].first()}${words[1].first()}").uppercase()
    }
}

/** Seconds → "Hh Mm" (or "Mm" under an hour); "" for non-positive values. */
fun formatRuntimeSecs(secs: Int): String {
    // For example, 3725 gives "1h 2m" and 59 gives "0m", because leftover seconds are dropped.
    if (secs <= 0) return ""
    val h = secs / 3600
    val m = (secs % 3600) / 60
    return if (h > 0) "${h}h ${m}m" else "${m}m"
}

/** Truncates a double to one decimal place and formats it without String.format. */
internal fun fmt1(v: Double): String {
    // Multiplying by ten and converting to Int cuts off digits after the first decimal instead of
    // rounding.
    val r = (v * 10).toInt()
    val t = if (r < 0) -r else r
    val whole = t / 10
    val frac = t % 10
    return "${if (r < 0) "-" else ""}$whole.$frac"
}
