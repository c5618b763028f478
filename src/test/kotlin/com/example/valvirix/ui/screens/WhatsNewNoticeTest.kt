/*
 * Adds a movie to the panel after sign-in and checks that a catalogue refresh plus a scan raise
 * exactly one unread "new" notice. It also checks that What's New lists the film under today.
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.Session
import com.example.valvirix.data.refreshCatalog
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** A title the provider adds after sign-in raises a notice and shows in What's New under today. */
@OptIn(ExperimentalTestApi::class)
class WhatsNewNoticeTest {
    @Test
    fun newTitleRaisesANoticeAndShowsUnderToday() = runComposeUiTest {
        ShellPanel.fresh()
        // The first scan sets the baseline from the starting catalogue and raises no "new"
        // notices.
        runBlocking { Session.scanForNewContent(Session.repository.movies(null)) }
        assertTrue(Session.notifications.none { it.kind == "new" })
        // An added_days_ago of 0 places the film under today.
        ShellPanel.add("movies", """{"stream_id": 990, "name": "Brand New Film", "category_id": "10", "added_days_ago": 0}""")
        runBlocking {
            Session.refreshCatalog().join()
            Session.scanForNewContent(Session.repository.movies(null))
        }
        // Only the added film counts as new.
        assertEquals(1, Session.notifications.count { it.kind == "new" && !it.read })
        setContent { WhatsNewScreen(onOpen = {}) }
        awaitText("Brand New Film")
        onNodeWithText(en("wn_day_today")).assertExists()
    }
}
