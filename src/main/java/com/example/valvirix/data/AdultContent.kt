package com.example.valvirix.data

import java.time.LocalDate
import java.time.Period

/**
 * The adult-content gate: which category names are adults-only, whether they are hidden until this
 * device's age check was passed, and the age check itself.
 */
object AdultContent {
    /** Age the check asks for. */
    const val MIN_AGE = 18

    private val ADULT_NAME = Regex("""(?i)(?<![a-z0-9])(adults?|xxx|18\s*\+|\+\s*18|porn\w*|erotic\w*)(?![a-z0-9])""")

    /** True when [name] names adults-only content ("Adult", "XXX", "18+"…). */
    fun isAdultName(name: String?): Boolean = name != null && ADULT_NAME.containsMatchIn(name)

    /** Adult content is hidden until it was revealed on this device. */
    fun hiding(revealed: Boolean): Boolean = !revealed

    /** True when a title of category [categoryName] is kept behind the closed gate. */
    fun hiddenByGate(revealed: Boolean, categoryName: String?): Boolean = hiding(revealed) && isAdultName(categoryName)

    /** True when the typed birth date is a real date at least [MIN_AGE] years before [today]. */
    fun meetsAgeRequirement(day: String, month: String, year: String, today: LocalDate = LocalDate.now()): Boolean {
        val d = day.toIntOrNull() ?: return false
        val m = month.toIntOrNull() ?: return false
        val y = year.toIntOrNull()?.takeIf { year.length == 4 } ?: return false
        val birth = runCatching { LocalDate.of(y, m, d) }.getOrNull() ?: return false
        return !birth.isAfter(today) && Period.between(birth, today).years >= MIN_AGE
    }
}
