package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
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
        assertTrue(PersistenceStore().load().onboardingSeen)
    } }
}
