/*
 * Exercises the age check and the category gate against a fixed today, so the results do not
 * depend on the clock.
 */
package com.example.valvirix.data

import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The age check and the adult-category gate it opens. */
class AdultContentTest {
    private val today = LocalDate.of(2026, 12, 16)

    @Test
    fun adultBirthDateRevealsAndMinorsOrBadDatesDoNot() {
        // A birth date on today's day and month eighteen years earlier passes, and one day later
        // fails, so the birthday itself counts. A day the month lacks and a two-digit year are
        // refused.
        assertTrue(AdultContent.meetsAgeRequirement("16", "12", "2008", today))
        assertFalse(AdultContent.meetsAgeRequirement("17", "12", "2008", today))
        assertFalse(AdultContent.meetsAgeRequirement("31", "02", "1990", today))
        assertFalse(AdultContent.meetsAgeRequirement("1", "1", "90", today))
    }

    @Test
    fun adultCategoriesStayHiddenUntilRevealed() {
        assertTrue(AdultContent.hiddenByGate(false, "XXX | Adults 18+"))
        assertFalse(AdultContent.hiddenByGate(true, "XXX | Adults 18+"))
        assertFalse(AdultContent.hiddenByGate(false, "Kids"))
        assertFalse(AdultContent.isAdultName("Middlesex News"))
    }
}
