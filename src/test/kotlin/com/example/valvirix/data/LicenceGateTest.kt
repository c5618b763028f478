/*
 * Runs the licence stub with various flags and checks how the Session handles each answer.
 * Refusals keep activation required and leave no key saved, and an unreachable server with nothing
 * saved also keeps the gate. The third test checks that update and operator notices reach the
 * inbox and the OS only once, and that a forced update adds no inbox entry. It also checks that
 * the Notifications screen lists the update first and opens the right link for each entry.
 */
package com.example.valvirix.data

import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.ui.nav.Screen
import com.example.valvirix.ui.screens.awaitText
import com.example.valvirix.ui.screens.en
import com.example.valvirix.ui.screens.shellPastFirstStart
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The licence gate against stubs/licence.py, which refuses every device and key. */
class LicenceGateTest {
    /** Two licence checks against [server] (the second adds nothing); what they posted to the OS. */
    private fun postedByTwoChecks(server: StartStubServer): List<String> {
        // osNotificationObserverForTest collects OS postings only while it is set, and it is
        // cleared afterwards so later checks record nothing into this list.
        System.setProperty("streameow.license", server.url + "/")
        val posted = mutableListOf<String>().also { osNotificationObserverForTest = it }
        runBlocking { repeat(2) { Session.checkLicense() } }
        osNotificationObserverForTest = null
        return posted
    }

    @Test
    fun trialAndTypedKeyAreRefusedAndTheGateStays() = runBlocking {
        useTestHome()
        StartStubServer("licence").use { server ->
            System.setProperty("streameow.license", server.url + "/")
            System.setProperty("streameow.site", server.url)
            Session.checkLicense()
            assertTrue(Session.licenseVerified)
            assertTrue(Session.licenseActivationRequired)
            assertEquals("invalid", Session.license?.status)
            assertFalse(Session.updateRequired)

            assertEquals(ActivationOutcome.REJECTED, Session.activateWithKey("SEOW-1234-5678"))
            assertTrue(Session.licenseActivationRequired)
            // A refused key is not stored, so the saved key stays empty.
            assertEquals("", Session.persisted.licenseKey)
        }
    }

    @Test
    fun unreachableServerWithNoSavedLicenceKeepsTheGate() = runBlocking {
        useTestHome()
        System.setProperty("streameow.license", "http://127.0.0.1:9/")
        // With no licence saved beforehand, the failed check below still leaves activation
        // required.
        assertEquals(ActivationOutcome.UNREACHABLE, Session.activateWithKey("SEOW-1234-5678"))
        Session.checkLicense()
        assertTrue(Session.licenseActivationRequired)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aNewerVersionAndTheOperatorsNoticeReachTheInboxOnce() = runComposeUiTest {
        useTestHome()
        StartStubServer("licence", "--min-version", "9.0.0", "--latest-version", "9.1.0").use { forced ->
            System.setProperty("streameow.license", forced.url + "/")
            runBlocking { Session.checkLicense() }
            assertTrue(Session.updateRequired && Session.notifications.isEmpty()) // the forced-update screen tells of it
        }
        val notice = arrayOf("--notice-id", "7", "--notice-title", "Planned maintenance", "--notice-body", "Streams pause at 02:00.", "--notice-url", "https://news.example/7")
        StartStubServer("licence", "--latest-version", "9.1.0", *notice).use { server ->
            assertEquals(listOf("Announcement:Planned maintenance"), postedByTwoChecks(server))
            assertTrue(Session.licenseActivationRequired)
            assertEquals(listOf("system", "update"), Session.notifications.map { it.kind }.sorted())
            // The newest announced version is persisted; here that is the stub's latest-version
            // value.
            assertEquals("9.1.0", Session.persisted.updateNoticeVersion)
        }
        val opened = mutableListOf<String>()
        val shell = shellPastFirstStart(links = object : UriHandler { override fun openUri(uri: String) { opened += uri } })
        runOnIdle { shell.nav!!.push(Screen.Notifications) }
        val update = en("up_notif_title")
        awaitText(update)
        onNodeWithText("Streams pause at 02:00.").assertExists()
        // The update entry must sit above the operator's notice on screen, compared by y position
        // within the root.
        assertTrue(onNodeWithText(update).fetchSemanticsNode().positionInRoot.y <
            onNodeWithText("Planned maintenance").fetchSemanticsNode().positionInRoot.y)
        onNodeWithText(update).performClick()
        waitUntil(timeoutMillis = 5_000) { opened.isNotEmpty() }
        onNodeWithText("Planned maintenance").performClick()
        waitUntil(timeoutMillis = 5_000) { opened.size == 2 }
        // Clicks open URLs in order: the update entry opens a download page, and the notice opens
        // its own URL.
        assertEquals(listOf("https://app-site.example/download", "https://news.example/7"), opened)
        // Index 1 picks the second close button, which belongs to the notice because the update
        // entry comes first.
        onAllNodesWithText("✕")[1].performClick() // the operator's notice, dismissed
        waitUntil(timeoutMillis = 5_000) { Session.notifications.none { it.kind == "system" } }
        // After dismissal, the same notice id must come back neither to the OS nor to the inbox. A
        // new id must be posted to the OS and shown as the only system entry.
        for ((args, shown) in listOf(notice to null, arrayOf("--notice-id", "8", "--notice-title", "Back online") to "Back online")) {
            StartStubServer("licence", *args).use { server ->
                assertEquals(listOfNotNull(shown?.let { "Announcement:$it" }), postedByTwoChecks(server))
                assertEquals(listOfNotNull(shown), Session.notifications.filter { it.kind == "system" }.map { it.title })
            }
        }
    }
}
