package com.example.valvirix.shell

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.MainApp
import com.example.valvirix.ShellOnScreen
import com.example.valvirix.data.Session
import com.example.valvirix.ui.nav.Screen
import com.example.valvirix.ui.screens.ShellPanel
import com.example.valvirix.ui.screens.awaitScrolledTo
import com.example.valvirix.ui.screens.awaitText
import com.example.valvirix.ui.screens.en
import com.example.valvirix.ui.screens.pressEscape
import com.example.valvirix.ui.screens.resetVodBrowse
import com.example.valvirix.ui.screens.waitForNoText
import kotlin.test.BeforeTest
import kotlin.test.Test

/**
 * The main shell over the panel replacement, as a new user meets it past the sign-in: the top bar
 * and back, the classic tiles, and the start screen chosen in the first-start dialog.
 */
@OptIn(ExperimentalTestApi::class)
class ShellNavigationTest {
    @BeforeTest
    fun freshUser() {
        ShellPanel.fresh()
        resetVodBrowse()
        // The onboarding cards have a test of their own (OnboardingTest).
        Session.finishOnboarding()
    }

    /**
     * Answers the first-start prompts as a new user does: "Not now" to account sync (its scrim
     * covers the shell, top bar included, until answered), then [style] and [start] in the Home
     * style dialog. The dialog's start chips come after the top bar's items of the same name.
     */
    private fun ComposeUiTest.answerFirstPrompts(style: String, start: String = en("nav_home")) {
        awaitText(en("sync_consent_not_now"))
        onNodeWithText(en("sync_consent_not_now")).performClick()
        awaitText(en("home_prompt_title"))
        onNodeWithText(style).performClick()
        onAllNodesWithText(start).onLast().performClick()
        onNodeWithText(en("common_done")).performClick()
        waitForNoText(en("home_prompt_title"))
    }

    @Test
    fun theTopBarMovesBetweenTabsAndBackReturns() = runComposeUiTest {
        setContent { MainApp(ShellOnScreen()) }
        answerFirstPrompts(en("home_style_modern"))
        awaitScrolledTo("Alpha News")
        onAllNodesWithText(en("nav_movies")).onFirst().performClick()
        awaitText("Action")
        onNodeWithText("Action").performClick()
        awaitText("Steel Horizon")
        // The poster is the card's button; its name sits beside it.
        onAllNodes(hasClickAction() and hasParent(hasAnyChild(hasText("Steel Horizon")))).onFirst().performClick()
        awaitText("Engineers hold a storm-hit oil rig together.")
        pressEscape()
        waitForNoText("Engineers hold a storm-hit oil rig together.")
        awaitText("Steel Horizon")
        onAllNodesWithText(en("nav_home")).onFirst().performClick()
        awaitScrolledTo("Alpha News")
    }

    @Test
    fun theClassicTilesOpenTheirScreens() = runComposeUiTest {
        setContent { MainApp(ShellOnScreen()) }
        answerFirstPrompts(en("home_style_classic"))
        // The tab tiles (each tile comes before the top bar's item of its name); Home is the way back.
        for ((tile, shows) in listOf(en("nav_live") to "Alpha News", en("nav_movies") to "Action", en("nav_series") to "Drama")) {
            onAllNodesWithText(tile).onFirst().performClick()
            awaitText(shows)
            onAllNodesWithText(en("nav_home")).onFirst().performClick()
            waitForNoText(shows)
        }
        // The small tiles push their screens; Escape comes back.
        for ((tile, shows) in listOf(
            "classic_guide" to "gd_subtitle", "classic_favorites" to "fav_empty", "classic_downloads" to "dl_delete_all",
            "classic_search" to "search_top", "classic_settings" to "set_home_sections", "classic_account" to "manage_profiles",
        )) {
            onNodeWithText(en(tile)).performClick()
            awaitText(en(shows))
            pressEscape()
            waitForNoText(en(shows))
        }
    }

    @Test
    fun theStartScreenChosenFirstOpensTheNextStart() = runComposeUiTest {
        val shell = ShellOnScreen()
        var starts by mutableIntStateOf(0)
        setContent { key(starts) { MainApp(shell) } }
        answerFirstPrompts(en("home_style_modern"), en("nav_live"))
        starts++
        waitUntil(timeoutMillis = 5_000) { shell.nav?.current == Screen.Live }
        awaitText("Alpha News")
    }
}
