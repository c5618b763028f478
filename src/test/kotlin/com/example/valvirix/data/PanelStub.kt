package com.example.valvirix.data

import com.example.valvirix.data.xtream.XtreamCredentials
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Files
import kotlinx.coroutines.runBlocking

/** Runs stubs/panel.py on a copy of its catalogue, on a free port (or [port] again after a stop). */
class PanelStub(private val port: Int = 0, val data: File = copyCatalogue()) : AutoCloseable {
    private val process: Process = ProcessBuilder("python3", "stubs/panel.py", "--port", "$port", "--data", data.path)
        .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    val boundPort: Int = process.inputStream.bufferedReader().readLine().removePrefix("LISTENING ").trim().toInt()
    val base = "http://127.0.0.1:$boundPort"

    fun creds(user: String = "demo", password: String = user) = XtreamCredentials("127.0.0.1", boundPort, user, password)

    /** Adds [json] to the catalogue's [kind] list through the stub's admin endpoint. */
    fun add(kind: String, json: String) {
        val c = URI("$base/admin/add?kind=$kind").toURL().openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(json.toByteArray()) }
        check(c.responseCode == 200)
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    companion object {
        init {
            useTestHome()
        }

        /** Puts the Session back on the login another test left it with (or signed out). */
        fun restoreSession(before: XtreamCredentials?) {
            if (before == null || !runBlocking { Session.signIn(before, save = false) }) Session.logout()
        }

        fun copyCatalogue(): File = Files.createTempFile("panel", ".json").toFile().also {
            File("stubs/panel_catalogue.json").copyTo(it, overwrite = true)
        }
    }
}
