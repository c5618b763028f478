/*
 * Creates a share from names in two lists and expects the count to be their total: one live name
 * plus two movies gives 3. The share must read back by its id with equal names, and an unknown id
 * must fail.
 */
package com.example.valvirix.data

import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Sharing favourites as a code through [FavShareClient] against the share worker's replacement. */
class FavShareWorkerTest {
    @Test
    fun sharedCodeReturnsTheNamesAndUnknownCodeIsRefused() = runBlocking {
        WorkersStub().use {
            val client = FavShareClient()
            val names = FavShareNames(live = listOf("News HD"), movies = listOf("Arrival", "Heat"))
            val created = client.create("DEV-1111-AAAAAA", "CODE2345", names)
            assertTrue(created.ok)
            assertEquals(3, created.count)
            val got = client.get(created.shareId)
            assertTrue(got.ok)
            assertEquals(names, got.names)
            assertFalse(client.get("NOPE42").ok)
            client.close()
        }
    }
}
