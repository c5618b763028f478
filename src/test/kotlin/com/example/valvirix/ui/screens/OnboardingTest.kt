/*
 * Resets the data and answers the home style prompt, then expects onboarding to be due and
 * composes the whole app. The onboarding cards must show. The onboardingSeen flag must already be
 * saved by the time they appear. Clicking Get started must remove the cards within 15 seconds.
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.MainApp
import com.example.valvirix.ShellOnScreen
import com.example.valvirix.data.HomeStyle
import com.example.valvirix.data.PersistenceStore
import com.example.valvirix.data.Session
import kotlin.test.Test
import kotlin.test.assertTrue

/** The onboarding cards open the shell on the first start, are kept from showing again, and "Get started" closes them. */
@OptIn(ExperimentalTestApi::class)
class OnboardingTest {
    @Test
    fun onboardingShowsOnTheFirstStartOnly() = runComposeUiTest {
        ShellPanel.fresh()
        Session.answerHomeStylePrompt(HomeStyle.Modern, null)
        assertTrue(Session.onboardingDue)
        setContent { MainApp(ShellOnScreen()) }
        awaitText(en("onb_get_started"))
        // Loads through a new PersistenceStore rather than through Session, so the flag is checked
        // in the saved state.
        assertTrue(PersistenceStore().load().onboardingSeen)
        // Searches the unmerged tree for the clickable node that holds the button text, scrolls it
        // into view and fires its OnClick.
        onNode(hasClickAction() and hasAnyDescendant(hasText(en("onb_get_started"))), useUnmergedTree = true)
            .performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(en("onb_get_started")).fetchSemanticsNodes().isEmpty() }
    }
}
