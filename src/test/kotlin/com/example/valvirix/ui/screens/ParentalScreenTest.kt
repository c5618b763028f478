/*
 * Drives the parental PIN screen through one full cycle in a single composition. A PIN is set with
 * a failed confirmation and then a matching one, the screen is reopened, a wrong PIN is refused,
 * the right PIN is accepted and the PIN is removed. The `open` flag swaps the screen for a plain
 * "closed" text when onDone fires, which lets the test see that the screen finished and reopen it.
 * Session keeps the PIN between the two openings.
 */
package com.example.valvirix.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.Language
import com.example.valvirix.i18n.translate
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The parental PIN on its screen: a mismatched confirmation said, set twice, a wrong one refused, the right one opens the options, removed. */
@OptIn(ExperimentalTestApi::class)
class ParentalScreenTest {
    @Test
    fun pinIsSetWrongRefusedRightAcceptedThenRemoved() = runComposeUiTest {
        // Clears any PIN left by an earlier test, so the first two entries are taken as a new PIN
        // and its confirmation.
        Session.removeParentalPin()
        var open by mutableStateOf(true)
        setContent {
            if (open) ParentalScreen(onDone = { open = false }) else Text("closed")
        }
        // Taps each digit by its label and then OK, and lets the screen settle before the next
        // entry.
        fun type(pin: String) {
            pin.forEach { onNodeWithText(it.toString()).performClick() }
            onNodeWithText("OK").performClick()
            waitForIdle()
        }
        // The confirmation differs from the first entry, so no PIN is saved.
        type("1234"); type("5678")
        onNodeWithText(translate(Language.EN, "pr_no_match")).assertExists()
        type("2468"); type("2468")
        onNodeWithText("closed").assertExists()
        assertTrue(Session.hasParentalPin)

        // Recomposes a fresh screen, which now asks for the stored PIN.
        open = true
        waitForIdle()
        type("1357")
        onNodeWithText(translate(Language.EN, "pr_wrong")).assertExists()
        // The right PIN opens the options, where remove clears the PIN from Session.
        type("2468")
        onNodeWithText(translate(Language.EN, "pr_remove")).performClick()
        waitForIdle()
        assertFalse(Session.hasParentalPin)
    }
}
