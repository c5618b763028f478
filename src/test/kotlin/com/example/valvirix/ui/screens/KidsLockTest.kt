/*
 * Sets a parental PIN and kids mode on Session, starts the shell and pushes Settings, which must
 * show the PIN prompt. A wrong PIN must bring up the error text, and the right PIN must remove the
 * prompt.
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.Session
import com.example.valvirix.ui.nav.Screen
import kotlin.test.Test

/** In kids mode a protected screen (Settings) asks for the parental PIN and opens only with the right one. */
@OptIn(ExperimentalTestApi::class)
class KidsLockTest {
    @Test
    fun kidsLockAsksForThePinOnAProtectedScreen() = runComposeUiTest {
        ShellPanel.fresh()
        Session.setParentalPin("2468")
        Session.setKidsMode(true)
        val shell = shellPastFirstStart()
        runOnIdle { shell.nav!!.push(Screen.Settings) }
        awaitText(en("kd_enter_pin"))
        // Enters a PIN one digit at a time by clicking the keypad node with that digit's text,
        // then clicks OK.
        fun type(pin: String) {
            pin.forEach { onNodeWithText(it.toString()).performClick() }
            onNodeWithText("OK").performClick()
        }
        type("1357")
        awaitText(en("kd_wrong_pin"))
        type("2468")
        // The prompt leaving the tree shows that the right PIN opened Settings.
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(en("kd_enter_pin")).fetchSemanticsNodes().isEmpty() }
    }
}
