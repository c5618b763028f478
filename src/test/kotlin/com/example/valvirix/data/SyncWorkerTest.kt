/*
 * Runs SyncClient against WorkersStub, which starts stubs/workers.py and points the sync setting
 * at it until use closes it. A progress row put under one device id and source key comes back to
 * another device with the same key. A different key returns no data.
 */
package com.example.valvirix.data

import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Account sync through [SyncClient] against the sync worker's replacement. */
class SyncWorkerTest {
    @Test
    fun progressPutByOneDeviceIsReturnedToAnotherOfTheSameSource() = runBlocking {
        WorkersStub().use {
            val client = SyncClient()
            val row = WireProgress(url = "http://p/movie/u/p/12.mp4", title = "Heat", positionMs = 60_000, durationMs = 600_000, at = 100)
            assertTrue(client.syncPut("DEV-A", "xtream_p_u", SyncData(progress = listOf(row), updatedAt = 100), ""))
            val pull = client.syncGet("DEV-B", "xtream_p_u", "")
            assertTrue(pull.ok)
            assertEquals(listOf(row), pull.data?.progress)
            assertNull(client.syncGet("DEV-B", "m3u_other", "").data)
            // An empty device id makes the pull fail rather than return empty data.
            assertFalse(client.syncGet("", "xtream_p_u", "").ok)
            client.close()
        }
    }
}
