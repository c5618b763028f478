/*
 * Types queries into the search screen over the shared panel and waits for the matching titles and
 * channels, switching scope between queries. It also checks that an empty query shows the recorded
 * history and that a query with no match shows the hint text.
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.Session
import kotlin.test.Test

/** Search over the panel replacement's catalogue and channels. */
@OptIn(ExperimentalTestApi::class)
class SearchScreenTest {
    init { ShellPanel.fresh() }

    /**
     * Polls up to 100 times, 100 ms apart, for about ten seconds. If the text never appears, the
     * final assertExists fails.
     */
    private fun androidx.compose.ui.test.ComposeUiTest.shows(text: String) {
        // The first query also builds the search index, so the wait is in real time.
        repeat(100) {
            waitForIdle()
            if (onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()) return
            Thread.sleep(100)
        }
        onAllNodesWithText(text, substring = true).onFirst().assertExists()
    }

    @Test
    fun partOfANameFindsTitlesAndChannelsInEachScope() = runComposeUiTest {
        setContent { SearchScreen({}, {}) }
        // A lower-case fragment matches names containing "Harbor".
        onNode(hasSetTextAction()).performTextInput("harb")
        shows("The Silent Harbor"); shows("Harbor Lights")
        // After each scope switch the field is cleared before the next query is typed.
        onNodeWithText(en("search_scope_series"), substring = true).performClick()
        onNode(hasSetTextAction()).performTextClearance()
        onNode(hasSetTextAction()).performTextInput("coast")
        shows("Coastline")
        onNodeWithText(en("search_scope_movies"), substring = true).performClick()
        onNode(hasSetTextAction()).performTextClearance()
        onNode(hasSetTextAction()).performTextInput("steel")
        shows("Steel Horizon")
        onNodeWithText(en("search_scope_channels"), substring = true).performClick()
        onNode(hasSetTextAction()).performTextClearance()
        onNode(hasSetTextAction()).performTextInput("news")
        shows("Alpha News"); shows("Beta News 24")
    }

    @Test
    fun emptyQueryShowsHistoryAndNoMatchShowsTheNotice() = runComposeUiTest {
        // Recorded before composing, so the empty field shows it at once.
        Session.recordSearch("lighthouse")
        setContent { SearchScreen({}, {}) }
        onNodeWithText(en("search_recent")).assertExists()
        onAllNodesWithText("lighthouse").onFirst().assertExists()
        onNode(hasSetTextAction()).performTextInput("zzqx")
        // This hint text is what the screen shows when nothing matches.
        shows("Search for a title, episode or person.")
    }
}
