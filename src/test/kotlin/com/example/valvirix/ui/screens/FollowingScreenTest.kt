/*
 * Tests that following a movie category or a series counts newly added items. Follows are set on
 * Session, and a first checkFollowsNow records the baseline. The test then adds a movie and a
 * Coastline episode to the data, and a later check must report one new item for each. Those counts
 * appear as badges in FollowingScreen and as Session and OS notifications, and opening the
 * followed item clears its count. Two tests start the shell and use its navigator to reach
 * Coastline's details from Following or from Notifications.
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.ShellOnScreen
import com.example.valvirix.data.FollowTokens
import com.example.valvirix.data.Session
import com.example.valvirix.data.osNotificationObserverForTest
import com.example.valvirix.ui.nav.Screen
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

/** A followed category or series counts what the provider adds to it, until the user opens it. */
@OptIn(ExperimentalTestApi::class)
class FollowingScreenTest {
    /**
     * Looks Coastline up among all series and toggles its follow, so calling this twice would
     * unfollow it.
     */
    private fun followCoastline() =
        Session.toggleFollow(runBlocking { Session.repository.series(null) }.first { it.title == "Coastline" })

    /** From [screen], Coastline's row opens its details. */
    private fun ComposeUiTest.openCoastlineFrom(shell: ShellOnScreen, screen: Screen) {
        runOnIdle { shell.nav!!.push(screen) }
        awaitText("Coastline")
        onNodeWithText("Coastline").performClick()
        awaitText("Families on a windswept coast keep their secrets.")
        // The cast fails the test if any screen other than Detail is current, and the title check
        // makes sure that Detail is Coastline's.
        assertEquals("Coastline", (shell.nav!!.current as Screen.Detail).title.title)
    }

    @Test
    fun followsCountWhatThePanelAdds() = runComposeUiTest {
        ShellPanel.fresh()
        // As the Movies header's Follow chip does, with the category's two titles as the baseline.
        Session.toggleFollowCategory(FollowTokens.movieCategory("Action"), "Action", 2)
        followCoastline()
        runBlocking { Session.checkFollowsNow() } // the series' first check learns its five episodes
        var opened: Pair<Screen, String>? = null
        // Records the tab and label that the screen asks to open when a followed category is
        // clicked.
        setContent { FollowingScreen({ tab, label -> opened = tab to label }, {}) }
        awaitText("Coastline")
        // Adds one movie and one Coastline episode by editing the data, so the check started by
        // the fol_check click should find one new item for each follow.
        ShellPanel.add("movies", """{"stream_id": 206, "name": "Iron Tide", "category_id": "11", "rating": "6.5"}""")
        ShellPanel.panel.data.writeText(ShellPanel.panel.data.readText().replace("\"Undertow\"", "\"Undertow\", \"High Water\""))
        onNodeWithText(en("fol_check")).performClick()
        val badge = "+1 " + en("fol_new")
        // Waits for two badges reading +1 and the fol_new text, one for Action and one for
        // Coastline.
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(badge).fetchSemanticsNodes().size == 2 }
        onNodeWithText("Action").performClick()
        assertEquals(Screen.Movies to "Action", opened)
        // Opening Action resets its count, which leaves only Coastline's badge.
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(badge).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun aFollowedSeriesOpensFromTheListWithItsName() = runComposeUiTest {
        ShellPanel.fresh()
        followCoastline()
        val shell = shellPastFirstStart()
        openCoastlineFrom(shell, Screen.Following)
    }

    @Test
    fun newItemsOfWhatIsFollowedReachTheInboxAndOpenIt() = runComposeUiTest {
        ShellPanel.fresh()
        followCoastline()
        // The category follow takes the current number of Action movies as its baseline.
        Session.toggleFollowCategory(FollowTokens.movieCategory("Action"), "Action", runBlocking { Session.repository.movies("Action") }.size)
        runBlocking { Session.checkFollowsNow() } // the series' first count is its baseline, told of nowhere
        // Reads the episode count that the first check stored for the one followed series;
        // single() fails if more than one series is followed.
        val episodes = Session.persisted.followedSeries.values.single().episodeCount
        ShellPanel.outage { runBlocking { Session.checkFollowsNow() } } // an unread series is left as it was
        runBlocking { Session.checkFollowsNow() }
        // Neither the failed check during the outage nor the good check after it may change the
        // stored count or add an unread notification.
        assertEquals(episodes, Session.persisted.followedSeries.values.single().episodeCount)
        assertEquals(0, Session.unreadNotificationCount)
        ShellPanel.add("movies", """{"stream_id": 207, "name": "Cold Front", "category_id": "11"}""")
        ShellPanel.panel.data.writeText(ShellPanel.panel.data.readText().replace("\"Undertow\"", "\"Undertow\", \"Low Tide\""))
        // Collects OS notification posts through the test hook, which is set back to null right
        // after the two checks.
        val posted = mutableListOf<String>().also { osNotificationObserverForTest = it }
        runBlocking { repeat(2) { Session.checkFollowsNow() } } // the second check finds nothing more
        osNotificationObserverForTest = null
        // The OS posts come in the order Action then Coastline, while Session.notifications lists
        // Coastline first.
        assertEquals(listOf("NewContent:Action", "NewContent:Coastline"), posted)
        val plusOne = "+1 " + en("fol_new")
        assertEquals(listOf("Coastline $plusOne", "Action $plusOne"), Session.notifications.filter { it.kind == "follow" }.map { "${it.title} ${it.body}" })
        assertEquals(2, Session.unreadNotificationCount)
        val shell = shellPastFirstStart()
        // Opens Coastline from Notifications, then returns to Notifications to open the Action
        // entry.
        openCoastlineFrom(shell, Screen.Notifications)
        runOnIdle { shell.nav!!.push(Screen.Notifications) }
        awaitText("Action")
        onNodeWithText("Action").performClick()
        awaitText("Cold Front")
        // Opening the category entry lands on Movies with Cold Front listed, and the Action
        // follow's added count goes back to 0.
        assertEquals(Screen.Movies, shell.nav!!.current)
        assertEquals(0, Session.followedCategories.single { it.label == "Action" }.addedCount)
    }
}
