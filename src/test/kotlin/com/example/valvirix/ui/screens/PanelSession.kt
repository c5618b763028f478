package com.example.valvirix.ui.screens

import com.example.valvirix.data.Session
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.i18n.Language
import com.example.valvirix.i18n.translate
import java.nio.file.Files
import kotlinx.coroutines.runBlocking

/**
 * Test helper: one panel replacement (stubs/panel.py) for the test run, with the Session signed
 * in to it as the user "demo". The saved state goes to a temporary home, not the user's.
 */
object PanelSession {
    private val panel: Process
    val port: Int

    init {
        System.setProperty("user.home", Files.createTempDirectory("streameow-home").toString())
        panel = ProcessBuilder("python3", "stubs/panel.py", "--port", "0").redirectErrorStream(true).start()
        port = panel.inputStream.bufferedReader().readLine().removePrefix("LISTENING ").trim().toInt()
        Runtime.getRuntime().addShutdownHook(Thread { panel.destroy() })
    }

    /** Signs the Session in to this panel (again, when another test moved it elsewhere) and gives it. */
    fun session(): Session {
        if (Session.credentials?.port != port) {
            check(runBlocking { Session.signIn(XtreamCredentials("127.0.0.1", port, "demo", "demo"), false, null) })
        }
        return Session
    }

    /** The English text of a string key, as the screens show it. */
    fun en(key: String): String = translate(Language.EN, key)
}
