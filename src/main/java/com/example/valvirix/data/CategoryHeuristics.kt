package com.example.valvirix.data

import com.example.valvirix.platform.nowEpochSeconds

/**
 * Detect a category name that signals new content ("new", "latest",
 * the Arabic equivalents, "now", or the current or next year).
 */
fun isNewCategory(name: String): Boolean = isNewCategory(name, currentYearUtc())

/** Test seam: [currentYear] is injectable for deterministic tests. */
fun isNewCategory(name: String, currentYear: Int): Boolean {
    val lower = name.lowercase()
    if (Regex("(?i)\\bnew\\b").containsMatchIn(name) || "latest" in lower) return true
    if (name.contains("جديد") || name.contains("احدث") ||
        name.contains("أحدث")) return true
    // Word boundaries stop "know" or "snow" from matching.
    if (Regex("(?i)\\bnow\\b").containsMatchIn(name)) return true
    val nowYear = currentYear
    return name.contains(nowYear.toString()) || name.contains((nowYear + 1).toString())
}

/** Current UTC year, derived from seconds since epoch. */
fun currentYearUtc(): Int =
    yearFromUnixSecondsUtc(nowEpochSeconds())

/** Unix seconds → UTC calendar year (Hinnant civil-from-days). */
fun yearFromUnixSecondsUtc(epochSec: Long): Int {
    // The offset shifts day 0 to 1 March of year 0, so leap days fall at the end of each counted
    // year.
    val z = epochSec / 86400L + 719468L
    // Floors the division so negative day counts fall into the previous 400-year era.
    val era = (if (z >= 0) z else z - 146096L) / 146097L
    val doe = z - era * 146097L
    val yoe = (doe - doe / 1460L + doe / 36524L - doe / 146096L) / 365L
    val y = yoe + era * 400L
    val doy = doe - (365L * yoe + yoe / 4L - yoe / 100L)
    val mp = (5L * doy + 2L) / 153L
    val m = if (mp < 10L) mp + 3L else mp - 9L
    // Days are counted from 1 March, so January and February belong to the following calendar
    // year.
    return (if (m <= 2) y + 1L else y).toInt()
}

/**
 * Keeps only the items that have artwork, falling back to the whole
 * list when none of them do.
 */
fun <T> List<T>.preferWithArtwork(hasArt: (T) -> Boolean): List<T> {
    val withArt = filter(hasArt)
    if (withArt.isEmpty()) return this
    return withArt
}
