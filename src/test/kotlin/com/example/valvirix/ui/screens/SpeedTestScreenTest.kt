package com.example.valvirix.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.Session
import com.example.valvirix.data.xtream.XtreamCredentials
import java.net.ServerSocket
import kotlin.test.Test

/** The speed test measures a rate from the panel, and shows its error when the server can't be reached. */
@OptIn(ExperimentalTestApi::class)
class SpeedTestScreenTest {
    @Test
    fun rateFromThePanelAndErrorWhenUnreachable() = runComposeUiTest {
        var run by mutableStateOf(0)
        ShellPanel.fresh()
        setContent { key(run) { SpeedTestScreen() } }
        awaitText("Mbps")
        Session.credentials = XtreamCredentials("127.0.0.1", ServerSocket(0).use { it.localPort }, "demo", "demo")
        run++
        waitUntil(timeoutMillis = 60_000) { onAllNodesWithText(en("speed_failed")).fetchSemanticsNodes().isNotEmpty() }
    }
}
