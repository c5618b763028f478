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
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Files

/**
 * A panel replacement of this test's own, on a copy of its catalogue (so titles can be added),
 * and a new user's state signed in to it.
 */
class OwnPanel : AutoCloseable {
    val data = Files.createTempFile("panel", ".json").toFile().also { File("stubs/panel_catalogue.json").copyTo(it, true) }
    private val process = ProcessBuilder("python3", "stubs/panel.py", "--port", "0", "--data", data.path)
        .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    val port = process.inputStream.bufferedReader().readLine().removePrefix("LISTENING ").trim().toInt()

    fun signInFresh() {
        Session.updatePersisted { PersistedState() }
        check(runBlocking { Session.signIn(XtreamCredentials("127.0.0.1", port, "demo", "demo"), save = false) })
    }

    /** Adds a title to the panel's catalogue, as the provider would. */
    fun add(kind: String, json: String) {
        val c = URI("http://127.0.0.1:$port/admin/add?kind=$kind").toURL().openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(json.toByteArray()) }
        check(c.responseCode == 200)
    }

    override fun close() {
        process.destroy()
        data.delete()
    }
}

/** The English text of a string key, as the screens show it. */
fun en(key: String): String = translate(Language.EN, key)

/** Waits (up to 15 s) until a node shows [text]. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.awaitText(text: String) =
    waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
