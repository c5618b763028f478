/*
 * Checks cross-device sync through the workers stub. Progress put on the server under a second
 * device id must stay out of this device while sync consent is off, then arrive in the persisted
 * watch entries once consent is on. A favourite toggled on here must then show up in what the
 * other device pulls. Toggling it off again must record a removal and drop it from that device's
 * favourites.
 */
package com.example.valvirix.data

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.Test
import kotlin.test.assertTrue

/** Watch progress recorded under another device of the same source reaches this one once sync is allowed;
 *  a favourite changed here afterwards reaches the other device. */
class AccountSyncTest {
    @Test
    fun progressFromAnotherDeviceArrivesAfterConsent() = runBlocking {
        WorkersStub().use {
            val source = "xtream_sync_test"
            val row = WireProgress(url = "http://p/movie/u/p/12.mp4", title = "Heat", positionMs = 60_000,
                durationMs = 600_000, at = System.currentTimeMillis() / 1000)
            assertTrue(SyncClient().syncPut("DEV-OTHER-123456", source, SyncData(progress = listOf(row), updatedAt = row.at), ""))
            Session.accountSyncConsent = false
            Session.startSync(source)
            Session.deviceRegistrationJob?.join()
            // The registration job is joined first, so this check runs after start-up work has
            // finished with consent still off.
            assertTrue(Session.persisted.watchEntries.none { it.id == "movie_12" })
            Session.accountSyncConsent = true
            withTimeout(10_000) {
                while (Session.persisted.watchEntries.none { it.id == "movie_12" }) delay(50)
            }
            suspend fun pulledElsewhere() = SyncClient().syncGet("DEV-OTHER-123456", source, "").data!!
            Session.toggleFavoriteTitle("movie_77", "Ronin")
            assertTrue(Session.persisted.favChangedAt.getValue("movie_77") <= System.currentTimeMillis() / 1000)
            // Pushes are debounced, so each wait allows the debounce period plus five seconds,
            // polling every 100 ms.
            withTimeout(SYNC_PUSH_DEBOUNCE_MS + 5_000) { while (77L !in pulledElsewhere().favorites) delay(100) }
            Session.toggleFavoriteTitle("movie_77", "Ronin")
            withTimeout(SYNC_PUSH_DEBOUNCE_MS + 5_000) { while (pulledElsewhere().favoriteRemovals.none { it.first() == 77L }) delay(100) }
            assertTrue(77L !in pulledElsewhere().favorites)
        }
    }
}
