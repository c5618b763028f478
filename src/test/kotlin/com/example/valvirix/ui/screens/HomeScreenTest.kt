package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.ui.nav.Screen
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertFails

/** Home over the panel replacement: its rails, and what the user switches off in Settings leaving it. */
@OptIn(ExperimentalTestApi::class)
class HomeScreenTest {
    @BeforeTest
    fun freshUser() = ShellPanel.fresh()

    /**
     * In the shell, opens Settings (as the top bar's avatar does), then its [card], where [pick]
     * chooses; Escape twice returns to Home. The first-start prompts have their own test.
     */
    private fun ComposeUiTest.pickInSettings(card: String, pick: () -> Unit) {
        val shell = shellPastFirstStart(style = null)
        runOnIdle { shell.nav!!.push(Screen.Settings) }
        awaitText(card)
        onNodeWithText(card).performScrollTo().performClick()
        pick()
        pressEscape()
        pressEscape()
        waitUntil(timeoutMillis = 5_000) { shell.nav?.current == Screen.Home }
    }

    @Test
    fun homeShowsItsRailsFromTheCatalogue() = runComposeUiTest {
        setContent { HomeScreen(onOpen = {}, onPlay = {}) }
        awaitScrolledTo("Alpha News")
        awaitScrolledTo(en("home_live_channels"))
        awaitScrolledTo(en("home_trending"))
    }

    @Test
    fun aSectionSwitchedOffLeavesHome() = runComposeUiTest {
        pickInSettings(en("set_home_sections")) {
            awaitText(en("home_sections_hint"))
            onAllNodesWithText(en("home_live_channels")).onLast().performClick()
        }
        awaitScrolledTo(en("home_trending"))
        // Home has loaded, and nowhere in its list is the live rail.
        assertFails { onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(en("home_live_channels"))) }
    }

    @Test
    fun onlyTheChosenLiveCategoryFeedsHome() = runComposeUiTest {
        pickInSettings(en("set_home_content")) {
            awaitText("Sports")
            onNodeWithText("Sports").performClick()
        }
        awaitScrolledTo("Gamma Sports")
        onNodeWithText("Alpha News").assertDoesNotExist()
    }
}
