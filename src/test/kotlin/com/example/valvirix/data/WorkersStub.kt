package com.example.valvirix.data

/** Starts stubs/workers.py on a free port and points the playlists, sync and share settings at it. */
class WorkersStub : AutoCloseable {
    private val server = StartStubServer("workers")
    val url = server.url + "/"

    init {
        listOf("playlists", "sync", "favshare").forEach { System.setProperty("streameow.$it", url) }
    }

    override fun close() = server.close()
}
