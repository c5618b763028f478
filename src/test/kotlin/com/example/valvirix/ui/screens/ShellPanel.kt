package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import com.example.valvirix.data.PersistedState
import com.example.valvirix.data.Session
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.i18n.Language
import com.example.valvirix.i18n.translate
import kotlinx.coroutines.runBlocking
import java.io.File
import java.nio.file.Files

/**
 * The panel replacement (stubs/panel.py) for the shell's screen tests, started once per test run,
 * with the app's state kept in a temporary home. [fresh] gives each test a new user's state,
 * signed in to the panel.
 */
object ShellPanel {
    private val port: Int by lazy {
        System.setProperty("user.home", Files.createTempDirectory("streameow-shell").toString())
        val process = ProcessBuilder("python3", File("stubs/panel.py").absolutePath, "--port", "0")
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        process.inputStream.bufferedReader().readLine().removePrefix("LISTENING ").trim().toInt()
    }

    fun fresh() {
        // The panel starts (and the home moves) before the Session is first touched.
        val creds = XtreamCredentials("127.0.0.1", port, "demo", "demo")
        Session.updatePersisted { PersistedState() }
        check(runBlocking { Session.signIn(creds, save = false) })
    }

    /** The id of the panel's movie named [name], as the repository gives it. */
    fun movieId(name: String): String = runBlocking { Session.repository.movies(null).first { it.title == name }.id }
}

/** Waits (up to 15 s) until a node shows [text], the catalogue having loaded from the panel. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitForText(text: String) =
    waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Waits (up to 5 s) until no node shows [text]. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitForNoText(text: String) =
    waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** The catalog's English text for [key], as the screens show it. */
fun text(key: String): String = translate(Language.EN, key)
