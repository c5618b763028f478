/*
 * Composes DetailScreen by itself, with callbacks that do nothing, for a series and for a movie
 * that are each looked up by title. The series test checks the seasons and the episodes under each
 * one. The movie test checks the description and that the favourite, follow and hide actions reach
 * Session. The init block resets the data every time an instance is created. The movie test
 * toggles its hidden title back at the end.
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Title
import kotlin.test.Test
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** A title's page, as the panel replacement describes it. */
@OptIn(ExperimentalTestApi::class)
class DetailScreenTest {
    init { ShellPanel.fresh() }

    /**
     * Searches the unfiltered series or movie list and throws NoSuchElementException when no title
     * has exactly that name.
     */
    private fun find(name: String, series: Boolean): Title = runBlocking {
        (if (series) Session.repository.series(null) else Session.repository.movies(null)).first { it.title == name }
    }

    @Test
    fun seriesShowsItsSeasonsAndEpisodes() = runComposeUiTest {
        // All four callbacks are empty, so only what the screen renders is tested.
        setContent { DetailScreen(find("Coastline", series = true), { _, _, _, _ -> }, {}, {}, { _, _, _ -> }) }
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Season 2").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Season 1").assertExists()
        // Scrolls the lazy list to index 5 so rows below the fold get composed, then waits for an
        // episode text containing Low Tide.
        onNode(hasScrollToIndexAction()).performScrollToIndex(5)
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Low Tide", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Scrolls back up to index 2 before clicking the Season 2 text, then down to index 5 again
        // to reach that season's Undertow episode.
        onNode(hasScrollToIndexAction()).performScrollToIndex(2)
        onNodeWithText("Season 2").performClick()
        onNode(hasScrollToIndexAction()).performScrollToIndex(5)
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Undertow", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun movieShowsItsAboutAndFavouriteFollowHideAct() = runComposeUiTest {
        val movie = find("The Silent Harbor", series = false)
        setContent { DetailScreen(movie, { _, _, _, _ -> }, {}, {}, { _, _, _ -> }) }
        waitUntil(timeoutMillis = 10_000) {
            onAllNodesWithText("A lighthouse keeper", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        // Each action button is found by substring, so extra text around the label still matches,
        // and onFirst takes the first such node.
        onAllNodesWithText(en("act_add_fav"), substring = true).onFirst().performClick()
        onAllNodesWithText(en("act_follow"), substring = true).onFirst().performClick()
        onAllNodesWithText(en("act_hide"), substring = true).onFirst().performClick()
        // Lets the three clicks settle before Session is read directly.
        waitForIdle()
        assertTrue(Session.isFavoriteTitle(movie.id))
        assertTrue(Session.isFollowing(movie.id))
        assertTrue(Session.isTitleHidden(movie.id))
        // Once the movie is a favourite, the button shows the act_in_fav text in place of
        // act_add_fav.
        onAllNodesWithText(en("act_in_fav"), substring = true).onFirst().assertExists()
        // The other tests share the Session: the title comes back into view.
        Session.toggleHiddenTitle(movie)
    }
}
