package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.Session
import kotlin.test.BeforeTest
import kotlin.test.Test

/** Home over the panel replacement: its rails, and what the user switches off leaving it. */
@OptIn(ExperimentalTestApi::class)
class HomeScreenTest {
    @BeforeTest
    fun freshUser() = ShellPanel.fresh()

    @Test
    fun homeShowsItsRailsFromTheCatalogue() = runComposeUiTest {
        setContent { HomeScreen(onOpen = {}, onPlay = {}) }
        awaitScrolledTo("Alpha News")
        awaitScrolledTo(en("home_live_channels"))
        awaitScrolledTo(en("home_trending"))
    }

    @Test
    fun aSectionSwitchedOffLeavesHome() = runComposeUiTest {
        setContent { HomeScreen(onOpen = {}, onPlay = {}) }
        awaitScrolledTo("Alpha News")
        Session.toggleHomeSection(HomeSection.LIVE)
        waitForNoText("Alpha News")
        onNodeWithText(en("home_live_channels")).assertDoesNotExist()
    }

    @Test
    fun onlyTheChosenLiveCategoryFeedsHome() = runComposeUiTest {
        Session.toggleLiveCategory("Sports")
        setContent { HomeScreen(onOpen = {}, onPlay = {}) }
        awaitScrolledTo("Gamma Sports")
        onNodeWithText("Alpha News").assertDoesNotExist()
    }
}
