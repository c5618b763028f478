/*
 * Runs the Session's upload-code flow against the workers stub. The code is settled to verified, a
 * playlist is added under it and listed, and the code is regenerated. The playlist is then copied
 * to a second device, found through a pairing link. The copy is confirmed both by the status text
 * and by listing the other device's playlists with that device's own code.
 */
package com.example.valvirix.data

import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** This device's upload code through the Session: claimed and verified, playlists listed, rotated, sent. */
class DevicePlaylistsSessionTest {
    @Test
    fun uploadCodeIsVerifiedRotatesAndPlaylistsSendToAnotherDevice() = runBlocking {
        WorkersStub().use {
            Session.settleUploadCode()
            assertEquals(DeviceCodeState.VERIFIED, Session.uploadCodeState)
            val code = Session.uploadCode
            assertTrue(Session.playlistsClient.addDevicePlaylist(Session.deviceId, code, "Home", "http://127.0.0.1:9/get.php"))
            Session.refreshDevicePlaylists()
            val pl = Session.devicePlaylists.single()

            Session.regenerateUploadCode()
            assertNotEquals(code, Session.uploadCode)
            // Registration must succeed with the regenerated code, which shows the rotation
            // reached the server as well as the Session.
            assertEquals(DeviceRegisterOutcome.REGISTERED, Session.playlistsClient.registerDevice(Session.deviceId, Session.uploadCode))

            val other = "DEV-9999-ZZZZZZ"
            val otherCode = Session.claimUploadCodeFor(other)!!
            val target = Session.parsePairingPayload("streameow://pair?d=$other&c=$otherCode")!!
            // A link cut short inside an escape reads as no link.
            assertNull(Session.parsePairingPayload("streameow://pair?d=$other&c=%4"))
            Session.copyPlaylistToAnotherDevice(pl.id, target.deviceId, target.uploadCode!!)
            assertEquals(Session.trOrDefault("dp_sent", ""), Session.copyToDeviceStatus)
            assertEquals(listOf("Home"), Session.playlistsClient.fetchDevicePlaylists(other, otherCode).map { it.name })
        }
    }
}
