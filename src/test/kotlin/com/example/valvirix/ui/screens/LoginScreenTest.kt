package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.PanelStub
import com.example.valvirix.data.Session
import kotlin.test.Test
import kotlin.test.assertEquals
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
            val fields = onAllNodes(hasSetTextAction())
            fields[0].performTextReplacement("127.0.0.1")
            fields[1].performTextReplacement("${panel.boundPort}")
            fields[2].performTextReplacement("demo")
            fields[3].performTextReplacement("wrong")
            onNodeWithText("Sign in").performClick()
            waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Wrong username or password.").fetchSemanticsNodes().isNotEmpty() }
            fields[3].performTextReplacement("demo")
            onNodeWithText("Sign in").performClick()
            waitUntil(timeoutMillis = 5_000) { continued == 1 }
        }
        assertTrue(Session.isSignedIn())
        assertEquals("demo", Session.credentials?.username)
        PanelStub.restoreSession(before)
    }
}
