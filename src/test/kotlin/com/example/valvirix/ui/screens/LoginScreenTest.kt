/*
 * Tests the login screen against local stubs that use closes. The first test signs out and checks
 * that empty fields are refused and a wrong password shows an error. It then checks that a good
 * login calls onContinue, and puts the earlier credentials back. The second test opens My
 * playlists in a 1280 by 800 window and checks that the device ID and the upload code each lay out
 * on one line without overflow.
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.runDesktopComposeUiTest
import androidx.compose.ui.text.TextLayoutResult
import com.example.valvirix.data.PanelStub
import com.example.valvirix.data.Session
import com.example.valvirix.data.WorkersStub
import com.example.valvirix.data.useTestHome
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class LoginScreenTest {
    @Test fun anEmptyFieldIsRefusedAndAGoodLoginContinues() = PanelStub().use { panel ->
        val before = Session.credentials
        Session.logout()
        var continued = 0
        runComposeUiTest {
            setContent { LoginScreen(onContinue = { continued++ }) }
            onNodeWithText("Sign in").performClick()
            onNodeWithText("Fill in the server, username and password.").assertExists()
            // The text fields are used in order: server address, the stub's port, username,
            // password.
            val fields = onAllNodes(hasSetTextAction())
            fields[0].performTextReplacement("127.0.0.1")
            fields[1].performTextReplacement("${panel.boundPort}")
            fields[2].performTextReplacement("demo")
            fields[3].performTextReplacement("wrong")
            onNodeWithText("Sign in").performClick()
            waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Wrong username or password.").fetchSemanticsNodes().isNotEmpty() }
            fields[3].performTextReplacement("demo")
            onNodeWithText("Sign in").performClick()
            // continued counts onContinue calls, so a value of 1 shows that only the good login
            // went on.
            waitUntil(timeoutMillis = 5_000) { continued == 1 }
        }
        assertTrue(Session.isSignedIn())
        assertEquals("demo", Session.credentials?.username)
        // Puts back the credentials saved at the start.
        PanelStub.restoreSession(before)
    }

    /** At the app's window size the device ID and the upload code each read whole on one line. */
    @Test fun myPlaylistsShowsTheDeviceIdAndTheUploadCodeOnALineEach() = WorkersStub().use {
        useTestHome()
        runDesktopComposeUiTest(1280, 800) {
            setContent { LoginScreen() }
            onNodeWithText("My playlists").performClick()
            // If the upload code is still empty, the wait looks for a ? text in its place.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(Session.uploadCode.ifEmpty { "?" }).fetchSemanticsNodes().isNotEmpty() }
            for (text in listOf(Session.deviceIdForPairing, Session.uploadCode)) {
                val layout = mutableListOf<TextLayoutResult>()
                // GetTextLayoutResult adds the node's text layout to the list, and then its line
                // count and overflow flag are checked.
                onNodeWithText(text).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
                assertEquals(1, layout.single().lineCount, text)
                assertFalse(layout.single().hasVisualOverflow, text)
            }
        }
    }
}
