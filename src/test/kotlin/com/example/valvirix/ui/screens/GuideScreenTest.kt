/*
 * Composes GuideScreen and compares it with the full EPG of Beta News 24, picking programmes by
 * their times relative to the current clock. One test takes the first programme that starts after
 * now and expects its title and its formatted start time on screen. The other clicks the programme
 * airing now and expects the channel callback. It then clicks a catch-up entry and expects a Title
 * whose stream URL has a timeshift path.
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.formatClockTime
import com.example.valvirix.platform.nowEpochSeconds
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** The TV guide over the panel replacement's programmes. */
@OptIn(ExperimentalTestApi::class)
class GuideScreenTest {
    init { ShellPanel.fresh() }
    /**
     * Runs when the instance is built, after the init block above has reset the data, so the
     * channel list comes from fresh data.
     */
    private val channels = runBlocking { Session.repository.channels("All Channels") }
    /**
     * Throws if no channel has exactly that name.
     */
    private fun channel(name: String) = channels.first { it.name == name }

    @Test
    fun listsProgrammesAtTheirTimes() = runComposeUiTest {
        val next = runBlocking { Session.repository.fullEpg(channel("Beta News 24").id) }
            .first { it.start > nowEpochSeconds() }
        setContent { GuideScreen({}, { _, _ -> }) }
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(next.title).fetchSemanticsNodes().isNotEmpty() }
        // formatClockTime has to give the same text the screen shows, or this lookup fails.
        onAllNodesWithText(formatClockTime(next.start)).onFirst().assertExists()
    }

    @Test
    fun pastProgrammePlaysCatchUpAndLiveOnePlaysTheChannel() = runComposeUiTest {
        var played: Channel? = null
        var catchUp: Title? = null
        val live = runBlocking { Session.repository.fullEpg(channel("Beta News 24").id) }
            .first { it.start <= nowEpochSeconds() && it.end > nowEpochSeconds() }
        setContent { GuideScreen({ played = it }, { t, _ -> catchUp = t }) }
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(live.title).fetchSemanticsNodes().isNotEmpty() }
        onAllNodesWithText(live.title).onFirst().performClick()
        assertEquals("Beta News 24", played?.name)
        // Alpha News keeps an archive: its past programmes play from the timeshift path.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("⟲ ", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Entries with the ⟲ prefix are catch-up programmes, and the first one found is clicked.
        onAllNodesWithText("⟲ ", substring = true).onFirst().performClick()
        waitUntil(timeoutMillis = 10_000) { catchUp != null }
        // The URL is given as the assertion message, so a failure shows it.
        assertTrue(catchUp!!.streamUrl!!.contains("/timeshift/"), catchUp!!.streamUrl)
    }
}
