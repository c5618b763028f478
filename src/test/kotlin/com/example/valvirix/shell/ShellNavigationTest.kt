package com.example.valvirix.shell

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.MainApp
import com.example.valvirix.ShellOnScreen
import com.example.valvirix.data.HomeStyle
import com.example.valvirix.data.Session
import com.example.valvirix.ui.screens.ShellPanel
import com.example.valvirix.ui.screens.resetVodBrowse
import com.example.valvirix.ui.screens.text
import com.example.valvirix.ui.screens.waitForNoText
import com.example.valvirix.ui.screens.waitForText
import kotlin.test.BeforeTest
import kotlin.test.Test

/** The main shell over the panel replacement: the top bar, the classic tiles, and back. */
@OptIn(ExperimentalTestApi::class)
class ShellNavigationTest {
    @BeforeTest
    fun freshUser() {
        ShellPanel.fresh()
        resetVodBrowse()
    }

    /** Escape from the focused control, as the desktop's back key. */
    private fun ComposeUiTest.pressEscape() {
        onAllNodes(isFocusable()).onFirst().requestFocus()
        onAllNodes(isFocusable()).onFirst().performKeyInput { pressKey(Key.Escape) }
    }

    @Test
    fun theTopBarMovesBetweenTabsAndBackReturns() = runComposeUiTest {
        Session.answerHomeStylePrompt(HomeStyle.Modern, null)
        setContent { MainApp(ShellOnScreen()) }
        waitForText("Alpha News")
        onAllNodesWithText(text("nav_movies")).onFirst().performClick()
        waitForText("Action")
        onNodeWithText("Action").performClick()
        waitForText("Night Runner")
        onNodeWithText("Night Runner").performClick()
        waitForText("A courier races across the city before dawn.")
        pressEscape()
        waitForNoText("A courier races across the city before dawn.")
        waitForText("Night Runner")
        onAllNodesWithText(text("nav_home")).onFirst().performClick()
        waitForText("Alpha News")
    }

    @Test
    fun theClassicTilesOpenTheirScreens() = runComposeUiTest {
        Session.answerHomeStylePrompt(HomeStyle.Classic, null)
        setContent { MainApp(ShellOnScreen()) }
        onNodeWithText(text("classic_favorites")).performClick()
        waitForText("My List")
        pressEscape()
        waitForText(text("classic_guide"))
        onAllNodesWithText(text("nav_series")).onFirst().performClick()
        waitForText("Drama")
    }
}
