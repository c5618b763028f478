package com.example.valvirix.ui.screens

/**
 * Format a unix-seconds timestamp as a calendar date in UTC.
 */
fun formatEpochDate(unixSec: Long): String {
    // Zero and negative timestamps show a dash, so every z below is at least 719468.
    if (unixSec <= 0L) return "—"
    // Convert epoch days → civil (Y, M, D).
    val z = unixSec / 86400L + 719468L
    val era = (if (z >= 0) z else z - 146096L) / 146097L
    val doe = z - era * 146097L
    val yoe = (doe - doe / 1460L + doe / 36524L - doe / 146096L) / 365L
    val y = yoe + era * 400L
    val doy = doe - (365L * yoe + yoe / 4L - yoe / 100L)
    val mp = (5L * doy + 2L) / 153L
    val d = (doy - (153L * mp + 2L) / 5L + 1L).toInt()
    // Months are counted from March (mp 0..11), so mp 10 and 11 map to January and February of the
    // following year. For example, unixSec=86400 gives doy 307, mp 10, and "Jan 2, 1970".
    val m = (mp + (if (mp < 10L) 3 else -9)).toInt()
    val yy = (y + (if (m <= 2) 1 else 0)).toInt()
    val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    val mn = months.getOrElse(m - 1) { "?" }
    return "$mn $d, $yy"
}
