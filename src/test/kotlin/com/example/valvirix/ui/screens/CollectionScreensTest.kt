/*
 * Drives the kids, favourites and hidden screens through Compose UI tests that read and change the
 * shared Session. Before each test, ShellPanel.fresh() and resetVodBrowse() run, so marks set by
 * an earlier test do not carry over. The kids test works through the navigator of a started shell.
 * The favourites and hidden tests compose one screen on its own and pass lambdas that record what
 * it opens or plays. The assertions check both the rendered text and the Session sets that the
 * clicks change.
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.ui.nav.Screen
import kotlinx.coroutines.runBlocking
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Kids mode, favourites and hidden content over the panel replacement. */
@OptIn(ExperimentalTestApi::class)
class CollectionScreensTest {
    /**
     * Runs before every test, because the Session is shared and a title hidden or favourited in
     * one test would otherwise stay that way in the next.
     */
    @BeforeTest
    fun freshUser() {
        ShellPanel.fresh()
        resetVodBrowse()
    }

    /**
     * Picks Documentaries on the Kids screen and turns kids mode on, then checks that the Movies
     * tab shows Documentaries and no Action text.
     */
    @Test
    fun kidsModeLeavesTheMoviesTabOnlyTheCategoryPickedOnItsScreen() = runComposeUiTest {
        val shell = shellPastFirstStart()
        runOnIdle { shell.nav!!.push(Screen.Kids) }
        awaitText("Documentaries")
        // The matcher needs both a click action and the text, so it finds the clickable node
        // rather than a bare label, and it fires that node's OnClick action directly.
        onNode(hasClickAction() and hasText("Documentaries")).performSemanticsAction(SemanticsActions.OnClick)
        onNode(hasClickAction() and hasText(en("kd_on"))).performSemanticsAction(SemanticsActions.OnClick)
        // Switching it on locks the kids screen behind the parental PIN.
        awaitText(en("kd_enter_pin"))
        runOnIdle { shell.nav!!.selectTab(Screen.Movies) }
        // Selecting a tab does not settle at once, so the test waits up to 15 seconds for the
        // shell to report Movies as settled before it reads the content.
        waitUntil(timeoutMillis = 15_000) { shell.settledScreen == Screen.Movies }
        awaitText("Documentaries")
        // Action is another movie category, so its absence shows that the tab was narrowed to the
        // one category picked.
        onNodeWithText("Action").assertDoesNotExist()
    }

    /**
     * Marks one title and one channel as favourites, checks that the screen hands each back
     * through its callback when clicked, then unmarks the title and expects its row to go.
     */
    @Test
    fun favoritesListsAndOpensTheMarkedTitlesAndChannelsAndDropsAnUnmarkedOne() = runComposeUiTest {
        val night = ShellPanel.movieId("Night Runner")
        Session.toggleFavoriteTitle(night, "Night Runner")
        // As an imported or synced list brings it: nothing on screen marks a channel.
        val gamma = runBlocking { Session.repository.channels("Sports") }.first { it.name == "Gamma Sports" }.id
        // Replaces favoriteChannelIds with a set holding only Gamma Sports, so any channel
        // favourite set before is dropped.
        Session.updatePersisted { it.copy(favoriteChannelIds = setOf(gamma)) }
        // These two callbacks record what FavoritesScreen passes out, which lets the clicks be
        // checked without a navigator.
        var opened: Title? = null
        var played: Channel? = null
        setContent { FavoritesScreen({ opened = it }, { played = it }) }
        awaitText("Night Runner")
        awaitText("Gamma Sports")
        // The title's clickable node is found as one whose parent also holds the Night Runner
        // text, and onFirst takes the first match if there are several.
        onAllNodes(hasClickAction() and hasParent(hasAnyChild(hasText("Night Runner")))).onFirst().performClick()
        assertEquals("Night Runner", opened?.title)
        onNode(hasClickAction() and hasText("Gamma Sports")).performClick()
        assertEquals("Gamma Sports", played?.name)
        // The second toggle unmarks the title, and the composed screen must drop the row on its
        // own, with no new setContent.
        Session.toggleFavoriteTitle(night, "Night Runner")
        waitForNoText("Night Runner")
    }

    /**
     * Hides a title and unhides it from the hidden screen, then hides the Action category from its
     * row and unhides it again.
     */
    @Test
    fun unhidingATitleOnTheHiddenScreenBringsItBackAndACategoryRowHidesAndUnhidesItsCategory() = runComposeUiTest {
        // The whole Title is looked up because toggleHiddenTitle takes the title itself, not only
        // its id.
        val night = runBlocking { Session.repository.movies(null) }.first { it.title == "Night Runner" }
        Session.toggleHiddenTitle(night)
        setContent { HiddenScreen() }
        // The hidden screen lists the title by its id, so the id is the text that is both awaited
        // and clicked.
        awaitText(night.id)
        onNode(hasClickAction() and hasText(night.id)).performClick()
        waitForNoText(night.id)
        // Once the title is unhidden, it appears again in what movies(null) returns.
        assertTrue(runBlocking { Session.repository.movies(null) }.any { it.title == "Night Runner" })
        onNode(hasClickAction() and hasText("Action")).performClick()
        // Fills the {0} placeholder of the hd_hidden_count text with 1, for the one category just
        // hidden.
        awaitText(en("hd_hidden_count").replace("{0}", "1"))
        assertEquals(setOf("Action"), Session.hiddenCategories)
        // The hidden category's row now offers to unhide it, and a second click does.
        awaitText(en("hd_unhide"))
        onNode(hasClickAction() and hasText("Action")).performClick()
        // Polls for up to 5 seconds, because the effect of the second click on Session may land
        // after the click call returns.
        waitUntil(timeoutMillis = 5_000) { Session.hiddenCategories.isEmpty() }
    }
}
