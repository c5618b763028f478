/*
 * Tests BrowseScreen for live TV, VodBrowseScreen for movies and MultiviewScreen over the
 * ShellPanel catalogue. Besides browsing, it covers hidden categories, kids mode, favourites, sort
 * and progress chips, and the docked preview. Session is shared, so @BeforeTest calls
 * ShellPanel.fresh() and resetVodBrowse() and clears Session.dockedChannel. The screens take
 * callbacks; the tests store what a callback receives in a local var and assert on it, and look up
 * catalogue texts through en(key).
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.ShellOnScreen
import com.example.valvirix.data.KidsContentType
import com.example.valvirix.data.PersistenceStore
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.ui.nav.Screen
import kotlinx.coroutines.runBlocking
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

/** Live and Movies browse over the panel replacement, and what restrictions take out of them. */
@OptIn(ExperimentalTestApi::class)
class BrowseScreensTest {
    @BeforeTest
    fun freshUser() {
        ShellPanel.fresh()
        resetVodBrowse()
        // The preview channel is the running app's, not saved: another test's focus may have set it.
        Session.dockedChannel = null
    }

    @Test
    fun liveBrowseListsACategorysChannelsAndPlaysThePickedOne() = runComposeUiTest {
        // Holds the picked channel and the list handed along with it; it stays null until a
        // channel is clicked.
        var zapped: Pair<Channel, List<Channel>>? = null
        setContent {
            // Only the fifth callback, which receives the channel and its list, is recorded here.
            BrowseScreen(BrowseKind.LIVE, {}, {}, {}, { c, list -> zapped = c to list }, { _, _ -> }, {})
        }
        awaitText("Alpha News")
        // Only the first category's channels show at first; Gamma Sports appears only once Sports
        // is picked.
        onNodeWithText("Gamma Sports").assertDoesNotExist()
        onNodeWithText("Sports").performClick()
        awaitText("Gamma Sports")
        onNodeWithText("Alpha News").assertDoesNotExist()
        onNodeWithText("Gamma Sports").performClick()
        assertEquals("Gamma Sports", zapped?.first?.name)
        // The list passed with the picked channel holds only Sports channels.
        assertEquals(zapped?.second?.map { it.category }?.distinct(), listOf("Sports"))
    }

    @Test
    fun liveFavoritesListsTheFavouriteChannelsOnly() = runComposeUiTest {
        setContent { BrowseScreen(BrowseKind.LIVE, {}, {}, {}, { _, _ -> }, { _, _ -> }, {}) }
        awaitText("Alpha News")
        // "Favorites" matches more than one node, so the first one is clicked.
        onAllNodesWithText("Favorites").onFirst().performClick()
        awaitText(en("live_empty"))
        // The channel id is read from the repository rather than written out.
        val gamma = runBlocking { Session.repository.channels("Sports") }.first { it.name == "Gamma Sports" }.id
        // Favourites change while the screen is shown, and the list follows without being
        // reopened.
        Session.updatePersisted { it.copy(favoriteChannelIds = setOf(gamma)) }
        awaitText("Gamma Sports")
        onNodeWithText("Alpha News").assertDoesNotExist()
    }

    @Test
    fun aCategoryOpensItsTitlesAndAnEmptyOneShowsTheNotice() = runComposeUiTest {
        var opened: Title? = null
        setContent { VodBrowseScreen(BrowseKind.MOVIES, { opened = it }, {}) }
        awaitText("Action")
        onNodeWithText("Action").performClick()
        awaitText("Steel Horizon")
        // The poster is the card's button; its name sits beside it.
        onAllNodes(hasClickAction() and hasParent(hasAnyChild(hasText("Steel Horizon")))).onFirst().performClick()
        assertEquals("Steel Horizon", opened?.title)
        // The back control's label is "‹ " followed by the translated text.
        onNodeWithText("‹ " + en("browse_categories")).performClick()
        awaitText("Classics (empty)")
        // "All" lists every movie, Deep Blue Planet included.
        onNodeWithText(en("browse_all")).performClick()
        awaitText("Deep Blue Planet")
        onNodeWithText("‹ " + en("browse_categories")).performClick()
        awaitText("Classics (empty)")
        onNodeWithText("Classics (empty)").performClick()
        awaitText(en("browse_empty"))
    }

    @Test
    fun aHiddenCategoryLeavesTheFolders() = runComposeUiTest {
        // Hidden before setContent, so the folders never show Action.
        Session.hideCategory("Action")
        setContent { VodBrowseScreen(BrowseKind.MOVIES, {}, {}) }
        awaitText("Documentaries")
        onNodeWithText("Action").assertDoesNotExist()
    }

    @Test
    fun kidsModeShowsOnlyTheAllowedCategories() = runComposeUiTest {
        // Documentaries is the only movie category allowed; with kids mode on, the other
        // categories, New Releases among them, drop out.
        Session.toggleKidsAllowed(KidsContentType.MOVIES, "Documentaries")
        Session.setKidsMode(true)
        setContent { VodBrowseScreen(BrowseKind.MOVIES, {}, {}) }
        awaitText("Documentaries")
        onNodeWithText("Action").assertDoesNotExist()
        onNodeWithText("New Releases").assertDoesNotExist()
    }

    @Test
    fun aFavouriteShowsUnderTheFavoritesChip() = runComposeUiTest {
        setContent { VodBrowseScreen(BrowseKind.MOVIES, {}, {}) }
        awaitText("Action")
        onNodeWithText(en("chip_favorites")).performClick()
        awaitText(en("browse_empty"))
        // Toggled while the Favorites chip is shown, so the wall updates in place.
        Session.toggleFavoriteTitle(ShellPanel.movieId("Night Runner"), "Night Runner")
        awaitText("Night Runner")
    }

    /** The shell on its Live tab, showing the first category's channels. */
    private fun ComposeUiTest.liveShell(): ShellOnScreen {
        // The tab change runs via runOnIdle, and the test waits up to 15 s for settledScreen
        // before reading texts.
        val shell = shellPastFirstStart()
        runOnIdle { shell.nav!!.selectTab(Screen.Live) }
        waitUntil(timeoutMillis = 15_000) { shell.settledScreen == Screen.Live }
        awaitText("Beta News 24")
        return shell
    }

    @Test
    fun aFocusedChannelPlaysInTheDockedPreviewWhichOpensIt() = runComposeUiTest {
        val shell = liveShell()
        // The preview is a button with neither text nor a description: the one that wasn't there before.
        val bare = hasClickAction() and !hasText("", substring = true) and !hasContentDescription("", substring = true)
        // Node ids present before focus, so the preview can be told apart as the new id.
        val before = onAllNodes(bare).fetchSemanticsNodes().map { it.id }
        // Focus is requested rather than a click, so the docked preview is what opens the channel.
        onNode(hasClickAction() and hasText("Beta News 24")).performSemanticsAction(SemanticsActions.RequestFocus)
        waitUntil(timeoutMillis = 15_000) { onAllNodes(bare).fetchSemanticsNodes().any { it.id !in before } }
        // filterToOne fails unless exactly one new bare node exists.
        onAllNodes(bare).filterToOne(SemanticsMatcher("new") { it.id !in before }).performSemanticsAction(SemanticsActions.OnClick)
        // Clicking the preview must navigate to PlayChannel for the channel that had focus.
        waitUntil(timeoutMillis = 5_000) { shell.nav!!.current is Screen.PlayChannel }
        assertEquals("Beta News 24", (shell.nav!!.current as Screen.PlayChannel).channel.name)
    }

    @Test
    fun theSortChipsOrderTheWall() = runComposeUiTest {
        setContent { VodBrowseScreen(BrowseKind.MOVIES, {}, {}) }
        awaitText("Action")
        val names = listOf("The Silent Harbor", "Night Runner", "Steel Horizon", "Harbor Lights", "Deep Blue Planet")
        // at gives a name's position in the root; wall sorts the names by row and then by x, which
        // is the grid's reading order.
        fun at(name: String) = onAllNodesWithText(name).onFirst().fetchSemanticsNode().positionInRoot
        fun wall() = names.sortedWith(compareBy({ at(it).y }, { at(it).x }))
        onNodeWithText(en("sort_az")).performClick()
        awaitText("Deep Blue Planet")
        // The A–Z chip orders the wall by title.
        assertEquals(listOf("Deep Blue Planet", "Harbor Lights", "Night Runner", "Steel Horizon", "The Silent Harbor"), wall())
        onNodeWithText(en("sort_rated")).performClick()
        // All names are already on screen, so the test waits for idle rather than for a text.
        waitForIdle()
        // Night Runner and Steel Horizon both rate 3.5 of 5 and keep the panel's order.
        assertEquals(listOf("Deep Blue Planet", "The Silent Harbor", "Night Runner", "Steel Horizon", "Harbor Lights"), wall())
    }

    @Test
    fun aTitleLeftPartWayPlaysOnUnderInProgressAndOneSeenToTheEndIsWatched() = runComposeUiTest {
        val movies = runBlocking { Session.repository.movies(null) }
        // 60 s of a 600 s movie is part way through, and 600 s of 600 s is the end. The first
        // counts as in progress and the second as watched.
        Session.recordProgress(movies.first { it.title == "Night Runner" }, null, 60_000, 600_000)
        Session.recordProgress(movies.first { it.title == "Steel Horizon" }, null, 600_000, 600_000)
        var played: Title? = null
        setContent { VodBrowseScreen(BrowseKind.MOVIES, {}, { played = it }) }
        awaitText("Action")
        onNodeWithText(en("chip_continue")).performClick()
        awaitText("Night Runner")
        onNodeWithText("Steel Horizon").assertDoesNotExist()
        onAllNodes(hasClickAction() and hasParent(hasAnyChild(hasText("Night Runner")))).onFirst().performClick()
        // Clicking a title under Continue sends it to the play callback, not the open one.
        assertEquals("Night Runner", played?.title)
        onNodeWithText(en("chip_watched")).performClick()
        awaitText("Steel Horizon")
        onNodeWithText("Night Runner").assertDoesNotExist()
    }

    @Test
    fun theCategoryMenuOpensOrHidesALiveCategory() = runComposeUiTest {
        setContent { BrowseScreen(BrowseKind.LIVE, {}, {}, {}, { _, _ -> }, { _, _ -> }, {}) }
        awaitText("Alpha News")
        // The ⋮ of News, then Sports.
        onAllNodesWithText("⋮")[1].performClick()
        onNodeWithText(en("cat_menu_open")).performClick()
        awaitText("Gamma Sports")
        onAllNodesWithText("⋮")[1].performClick()
        onNodeWithText(en("cat_menu_hide")).performClick()
        waitForNoText("Sports")
        // Hiding is recorded in Session.hiddenCategories by name.
        assertEquals(setOf("Sports"), Session.hiddenCategories)
    }

    @Test
    fun multiviewPutsThePickedChannelsInItsSlotsAndKeepsThem() = runComposeUiTest {
        var played: Channel? = null
        // The second callback receives the channel played full screen.
        setContent { MultiviewScreen({}, { played = it }) }
        awaitText("Gamma Sports")
        onNodeWithText("Gamma Sports").performClick()
        onNodeWithText("Kiddo TV").performClick()
        waitForIdle()
        // A new PersistenceStore reads the slots back in pick order, so they are saved and not
        // only held on screen.
        assertEquals(listOf("Gamma Sports", "Kiddo TV"), PersistenceStore().load().multiviewSlots.map { it.name })
        // The first slot (drawn before the list): chosen, then played full screen.
        repeat(2) { onAllNodesWithText("Gamma Sports")[0].performClick() }
        assertEquals("Gamma Sports", played?.name)
    }
}
