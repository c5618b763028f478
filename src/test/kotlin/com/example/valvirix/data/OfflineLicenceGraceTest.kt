/*
 * Checks the offline grace rule with a fixed now in seconds and a day of 86,400 seconds. The
 * limits are exclusive: an active licence last checked 29 days ago passes, and one checked 30 days
 * ago needs activation. A trial passes at 2 days and fails at 3. A missing last check or an
 * unknown status requires activation.
 */
package com.example.valvirix.data

import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The offline-launch rule that the licence gate rests on when the licence server can't be reached. */
class OfflineLicenceGraceTest {
    private val day = 24L * 3600L
    private val now = 1_800_000_000L

    @Test
    fun activeLicenceIsTrustedForThirtyDaysAndTrialForThree() {
        assertFalse(activationRequiredOffline("active", now - 29 * day, now))
        assertTrue(activationRequiredOffline("active", now - 30 * day, now))
        assertFalse(activationRequiredOffline("trial", now - 2 * day, now))
        assertTrue(activationRequiredOffline("trial", now - 3 * day, now))
    }

    @Test
    fun neverCheckedOrUnknownStatusIsRefused() {
        assertTrue(activationRequiredOffline("active", null, now))
        assertTrue(activationRequiredOffline("invalid", now, now))
        assertTrue(activationRequiredOffline(null, now, now))
    }
}
