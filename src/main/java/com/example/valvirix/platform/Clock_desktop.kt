/*
 * Formats epoch seconds as local clock text: formatClockTime gives hour and minute, and
 * formatLocalDayTime prefixes that with Today, Tomorrow or a short weekday name.
 */
package com.example.valvirix.platform

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// Uses the system default timezone and locale.
fun nowEpochSeconds(): Long = System.currentTimeMillis() / 1000

fun formatClockTime(epochSeconds: Long): String {
    val fmt = SimpleDateFormat("h:mm a", Locale.getDefault())
    return fmt.format(Date(epochSeconds * 1000))
}

fun formatLocalDayTime(epochSeconds: Long): String {
    val now = Calendar.getInstance()
    val then = Calendar.getInstance().apply { timeInMillis = epochSeconds * 1000 }
    fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    // Adding to a clone leaves now unchanged, and add carries into YEAR, so a now of Dec 31 gives
    // a tomorrow of Jan 1.
    val tomorrow = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }
    val day = when {
        sameDay(now, then) -> "Today"
        // Yesterday and every other day fall through to the weekday name alone, with no date or
        // year.
        sameDay(tomorrow, then) -> "Tomorrow"
        else -> SimpleDateFormat("EEE", Locale.getDefault()).format(Date(epochSeconds * 1000))
    }
    return "$day ${formatClockTime(epochSeconds)}"
}
