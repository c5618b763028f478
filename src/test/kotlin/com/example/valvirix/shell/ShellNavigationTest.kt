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
import com.example.valvirix.ui.screens.en
import com.example.valvirix.ui.screens.waitForNoText
import com.example.valvirix.ui.screens.awaitScrolledTo
import com.example.valvirix.ui.screens.awaitText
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
        awaitScrolledTo("Alpha News")
        onAllNodesWithText(en("nav_movies")).onFirst().performClick()
        awaitText("Action")
        onNodeWithText("Action").performClick()
        awaitText("Steel Horizon")
        onNodeWithText("Steel Horizon").performClick()
        awaitText("Engineers hold a storm-hit oil rig together.")
        pressEscape()
        waitForNoText("Engineers hold a storm-hit oil rig together.")
        awaitText("Steel Horizon")
        onAllNodesWithText(en("nav_home")).onFirst().performClick()
        awaitScrolledTo("Alpha News")
    }

    @Test
    fun theClassicTilesOpenTheirScreens() = runComposeUiTest {
        Session.answerHomeStylePrompt(HomeStyle.Classic, null)
        setContent { MainApp(ShellOnScreen()) }
        onNodeWithText(en("classic_favorites")).performClick()
        awaitText("My List")
        pressEscape()
        awaitText(en("classic_guide"))
        onAllNodesWithText(en("nav_series")).onFirst().performClick()
        awaitText("Drama")
    }
}
