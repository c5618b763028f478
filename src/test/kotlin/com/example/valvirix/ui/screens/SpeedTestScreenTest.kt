package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
        ShellPanel.fresh()
        setContent { SpeedTestScreen() }
        awaitText("Mbps")
        Session.credentials = XtreamCredentials("127.0.0.1", ServerSocket(0).use { it.localPort }, "demo", "demo")
        onNodeWithText(en("speed_run_again")).performClick()
        awaitText(en("speed_failed"))
    }
}
