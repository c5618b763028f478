/*
 * Drives the whole Compose app against two local stub servers, one for access and one for
 * licences, and checks the order in which the start-up gates appear. A first licence stub that
 * demands a minimum version far above the app's keeps the app on the forced-update screen. The
 * licence stub is then replaced by a plain one and a licence check is rerun, which brings up the
 * access-PIN screen. Submitting the PIN moves on to activation, where a typed key is refused.
 * Endpoints are passed through system properties, so they are set before the app starts and reads
 * them.
 */
package com.example.valvirix

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.Session
import com.example.valvirix.data.StartStubServer
import com.example.valvirix.data.useTestHome
import com.example.valvirix.i18n.Language
import com.example.valvirix.i18n.translate
import kotlinx.coroutines.runBlocking
import kotlin.test.Test

/**
 * The start, through the app's own gate chain: the forced update comes before the access PIN,
 * the PIN before the licence, and the licence stand-in keeps the app on the activation screen,
 * which refuses a typed key with its own headline.
 */
@OptIn(ExperimentalTestApi::class)
class GateChainTest {
    @Test
    fun updateThenAccessPinThenActivation() = runComposeUiTest {
        useTestHome()
        // licence is a var because it is closed and replaced partway through; the finally block
        // closes whichever stub is current at that point.
        val access = StartStubServer("access")
        var licence = StartStubServer("licence", "--min-version", "99.0")
        System.setProperty("streameow.access", access.url + "/")
        System.setProperty("streameow.license", licence.url + "/")
        System.setProperty("streameow.support", "http://127.0.0.1:9/api/support")
        try {
            setContent { StreameoApp() }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("v99.0", substring = true).fetchSemanticsNodes().isNotEmpty() }

            licence.close()
            licence = StartStubServer("licence")
            System.setProperty("streameow.license", licence.url + "/")
            runBlocking { Session.checkLicense() }
            val pinTitle = translate(Language.EN, "ag_title")
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(pinTitle).fetchSemanticsNodes().isNotEmpty() }

            runBlocking { Session.submitAccessPin("2468") }
            val refused = translate(Language.EN, "ac_key_refused")
            // The activation screen is recognised by the device id it shows, and the refusal
            // headline must already be there before any key is typed.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(Session.deviceId).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(refused).assertExists()

            onAllNodes(hasSetTextAction()).onFirst().performTextInput("SEOW-1234-5678")
            onNodeWithText(translate(Language.EN, "ac_activate_key")).performClick()
            // Waiting for the in-progress label to disappear marks the end of the activation
            // attempt, so the checks below see its outcome.
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(translate(Language.EN, "ac_activating"))).fetchSemanticsNodes().isEmpty() }
            onNodeWithText(refused).assertExists()
            onNodeWithText("This device has no licence.").assertExists()
        } finally {
            access.close()
            licence.close()
        }
    }
}
