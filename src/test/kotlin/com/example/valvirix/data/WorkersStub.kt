package com.example.valvirix.data

import java.io.File

/** Starts stubs/workers.py on a free port and points the playlists, sync and share settings at it. */
class WorkersStub : AutoCloseable {
    private val process = ProcessBuilder("python3", "stubs/workers.py", "--port", "0")
        .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    val url: String

    init {
        val first = process.inputStream.bufferedReader().readLine() ?: error("workers stub did not start")
        url = "http://127.0.0.1:" + first.removePrefix("LISTENING ").trim() + "/"
        listOf("playlists", "sync", "favshare").forEach { System.setProperty("streameow.$it", url) }
    }

    override fun close() {
        process.destroy()
    }

    companion object {
        init { check(File("stubs/workers.py").exists()) { "run from the project root" } }
    }
}
