package com.example.valvirix.ui.screens

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import com.example.valvirix.MainApp
import com.example.valvirix.ShellOnScreen
import com.example.valvirix.data.HomeStyle
import com.example.valvirix.data.PanelStub
import com.example.valvirix.data.PersistedState
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.Language
import com.example.valvirix.i18n.translate
import kotlinx.coroutines.runBlocking

/** One panel replacement for the shell's screen tests; [fresh] gives a test a new user signed in to it. */
object ShellPanel {
    var panel: PanelStub = PanelStub().also { Runtime.getRuntime().addShutdownHook(Thread { panel.close() }) }
        private set

    fun fresh() {
        // The panel (and the tests' own home) starts before the Session is first touched.
        val creds = panel.creds()
        Session.updatePersisted { PersistedState() }
        check(runBlocking { Session.signIn(creds, save = false) })
    }

    /** Stops the panel while [block] runs, as an outage would, then starts it again on its port and catalogue. */
    fun outage(block: () -> Unit) {
        panel.close()
        try { block() } finally { panel = PanelStub(panel.boundPort, panel.data) }
    }

    /** Adds a title to the panel's catalogue, as the provider would. */
    fun add(kind: String, json: String) = panel.add(kind, json)

    /** The id of the panel's movie named [name], as the repository gives it. */
    fun movieId(name: String): String = runBlocking { Session.repository.movies(null).first { it.title == name }.id }
}

/** The English text of a string key, as the screens show it. */
fun en(key: String): String = translate(Language.EN, key)

/** Waits (up to 15 s) until a node shows [text]. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.awaitText(text: String) =
    waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Waits (up to 5 s) until no node shows [text]. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitForNoText(text: String) =
    waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Waits (up to 15 s) until the screen's list, scrolled to it, shows [text]. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.awaitScrolledTo(text: String) = waitUntil(timeoutMillis = 15_000) {
    runCatching { onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
}

/**
 * The shell, composed as a new user sees it once the first start's prompts are answered
 * (onboarding seen, Home [style] chosen, account sync put off); they have tests of their own.
 * [links], when given, takes the links the shell opens in place of the browser.
 */
@OptIn(ExperimentalTestApi::class)
internal fun ComposeUiTest.shellPastFirstStart(style: HomeStyle? = HomeStyle.Modern, links: UriHandler? = null): ShellOnScreen {
    Session.finishOnboarding()
    Session.answerHomeStylePrompt(style, null)
    Session.snoozeSyncConsent()
    val shell = ShellOnScreen()
    setContent { CompositionLocalProvider(LocalUriHandler provides (links ?: LocalUriHandler.current)) { MainApp(shell) } }
    waitForIdle()
    return shell
}

/** Escape from the focused control, the desktop's back key. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.pressEscape() {
    onAllNodes(isFocusable()).onFirst().requestFocus()
    onAllNodes(isFocusable()).onFirst().performKeyInput { pressKey(Key.Escape) }
}
