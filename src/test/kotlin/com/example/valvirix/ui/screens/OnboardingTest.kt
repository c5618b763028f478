package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.MainApp
import com.example.valvirix.ShellOnScreen
import com.example.valvirix.data.HomeStyle
import com.example.valvirix.data.PersistenceStore
import com.example.valvirix.data.Session
import kotlin.test.Test
import kotlin.test.assertTrue

/** The onboarding cards open the shell on the first start, and the saved state keeps them from showing again. */
@OptIn(ExperimentalTestApi::class)
class OnboardingTest {
    @Test
    fun onboardingShowsOnTheFirstStartOnly() = runComposeUiTest { OwnPanel().use { panel ->
        panel.signInFresh()
        Session.answerHomeStylePrompt(HomeStyle.Modern, null)
        assertTrue(Session.onboardingDue)
        setContent { MainApp(ShellOnScreen()) }
        awaitText(en("onb_get_started"))
        onNodeWithText(en("onb_get_started")).performScrollTo().performClick()
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(en("onb_get_started")).fetchSemanticsNodes().isEmpty() }
        assertTrue(PersistenceStore().load().onboardingSeen)
    } }
}
