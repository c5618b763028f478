/*
 * Drives PlaylistsClient straight against the workers stub for two devices. The first device
 * claims an upload code and registers with it, and a wrong code is refused. A PIN-locked playlist
 * is then posted directly to the stub. The test checks that opening needs the right PIN, that
 * copying needs the target device's code and accepts its short id, and that removal needs the PIN.
 * After rotation, only the new code is accepted.
 */
package com.example.valvirix.data

import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** Device playlists through [PlaylistsClient] against the playlists worker's replacement. */
class DevicePlaylistsWorkerTest {
    @Test
    fun listOpenLockedWithPinSendToSecondDeviceRemoveAndRotate() = runBlocking {
        WorkersStub().use { stub ->
            val client = PlaylistsClient()
            val me = "DEV-1111-AAAAAA"
            val other = "DEV-2222-BBBBBB"
            val code = assertNotNull(client.claimUploadCode(me))
            assertEquals(DeviceRegisterOutcome.REGISTERED, client.registerDevice(me, code))
            assertEquals(DeviceRegisterOutcome.REFUSED, client.registerDevice(me, "WRONGCDE"))
            // The provider's side: one playlist with a PIN (the app itself never sets one).
            workerHttpClient().use {
                // This request goes through its own workerHttpClient, which use closes, separately
                // from the client under test.
                it.post(stub.url) {
                    contentType(ContentType.Application.Json)
                    setBody(buildJsonObject {
                        put("action", "playlistAddPublic"); put("deviceId", me); put("uploadCode", code)
                        put("name", "Family"); put("url", "http://127.0.0.1:9/get.php"); put("pin", "4321")
                    })
                }
            }
            val pl = client.fetchDevicePlaylists(me, code).single()
            assertTrue(pl.locked)
            val refused = client.openDevicePlaylist(me, pl.id, null, code)
            assertFalse(refused.ok)
            assertTrue(refused.locked)
            // A wrong PIN fails just as a missing one does; only the matching PIN returns the
            // stored URL.
            assertFalse(client.openDevicePlaylist(me, pl.id, "0000", code).ok)
            val opened = client.openDevicePlaylist(me, pl.id, "4321", code)
            assertTrue(opened.ok)
            assertEquals("http://127.0.0.1:9/get.php", opened.url)

            val otherCode = assertNotNull(client.claimUploadCode(other))
            assertFalse(client.copyPlaylist(me, code, pl.id, other, "WRONGCDE"))
            // The short id (the last six letters and digits) names the target too.
            assertTrue(client.copyPlaylist(me, code, pl.id, shortIdOf(other), otherCode))
            assertEquals(listOf("Family"), client.fetchDevicePlaylists(other, otherCode).map { it.name })

            assertFalse(client.removeDevicePlaylist(me, pl.id, null, code))
            assertTrue(client.removeDevicePlaylist(me, pl.id, "4321", code))
            assertTrue(client.fetchDevicePlaylists(me, code).isEmpty())

            val newCode = generateUploadCode()
            assertNotEquals(code, newCode)
            assertTrue(client.rotateUploadCode(me, code, newCode).ok)
            // A second rotation from the old code fails, because after the first rotation the old
            // code no longer matches.
            assertFalse(client.rotateUploadCode(me, code, generateUploadCode()).ok)
            assertEquals(DeviceRegisterOutcome.REGISTERED, client.registerDevice(me, newCode))
            client.close()
        }
    }
}
