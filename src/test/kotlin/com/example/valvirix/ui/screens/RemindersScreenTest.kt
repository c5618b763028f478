/*
 * Checks keyword reminders against the panel stub's guide. Adding a keyword scans the guide and
 * fills Session.scheduledReminders with matching programmes, and an empty keyword is refused. A
 * scan that cannot read the guide keeps the reminders already found. The last test calls Session
 * directly on its own panel, so it can stop that panel.
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.PanelStub
import com.example.valvirix.data.Session
import com.example.valvirix.data.refreshCatalog
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Keyword reminders over the panel replacement's guide. */
@OptIn(ExperimentalTestApi::class)
class RemindersScreenTest {
    /**
     * Each test instance starts as a new signed-in user.
     */
    init { ShellPanel.fresh() }

    /**
     * Types the keyword only when it is non-empty, presses add, then waits in real time until
     * scanning stops.
     */
    private fun androidx.compose.ui.test.ComposeUiTest.add(keyword: String) {
        if (keyword.isNotEmpty()) onNode(hasSetTextAction()).performTextInput(keyword)
        onNodeWithText(en("rm_add")).performClick()
        waitForIdle()
        waitUntil(timeoutMillis = 15_000) { !Session.remindersScanning }
    }

    @Test
    fun aKeywordMatchingAComingProgrammeListsIt() = runComposeUiTest {
        // Removes keywords left from earlier tests, so the list checks start empty.
        Session.reminderKeywords.forEach { Session.removeReminderKeyword(it) }
        setContent { RemindersScreen() }
        add("digest")
        waitUntil(timeoutMillis = 15_000) { Session.scheduledReminders.isNotEmpty() }
        // The lower-case keyword "digest" matched programmes titled with "Digest", and every
        // listed reminder comes from such a programme.
        assertTrue(Session.scheduledReminders.all { it.programTitle.contains("Digest") })
        onAllNodesWithText("Evening Digest").onFirst().assertExists()
    }

    @Test
    fun aKeywordMatchingNothingListsNothingAndAnEmptyOneIsRefused() = runComposeUiTest {
        Session.reminderKeywords.forEach { Session.removeReminderKeyword(it) }
        setContent { RemindersScreen() }
        add("")
        assertEquals(emptyList(), Session.reminderKeywords)
        // The keyword is kept even though nothing matches, and the screen shows its none notice.
        add("qqzzx")
        assertEquals(listOf("qqzzx"), Session.reminderKeywords)
        assertEquals(emptyList(), Session.scheduledReminders)
        onNodeWithText(en("rm_none")).assertExists()
    }

    @Test
    fun aScanThatCannotReadTheGuideKeepsTheRemindersOfTheListedKeywords() = runBlocking {
        // A separate panel, so closing it leaves ShellPanel running.
        PanelStub().use { own ->
            assertTrue(Session.signIn(own.creds(), save = false))
            Session.reminderKeywords.forEach { Session.removeReminderKeyword(it) }
            Session.addReminderKeyword("digest")
            Session.addReminderKeyword("cartoon")
            Session.refreshRemindersNow()
            val listed = Session.scheduledReminders.filter { it.keyword == "digest" }
            assertTrue(listed.isNotEmpty() && Session.scheduledReminders.any { it.keyword == "cartoon" })
            // Polls every 50 ms until the search index is ready.
            withTimeout(15_000) { while (!Session.searchIndexReady) delay(50) }
            // With its panel closed, the catalogue refresh fails and the session goes offline.
            own.close()
            Session.refreshCatalog().join()
            assertTrue(Session.isOffline)
            Session.removeReminderKeyword("cartoon")
            Session.refreshRemindersNow()
            // Dropping cartoon still works offline, and the digest reminders are kept as they
            // were.
            assertEquals(listed, Session.scheduledReminders)
        }
    }
}
