/*
 * Serves one fixed byte array, read from stubs/panel_clip.ts, over a loopback HTTP server on a
 * port the OS picks. Every request's path and Range header is recorded, so tests can check how a
 * client retried or resumed.
 */
package com.example.valvirix.data

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections

/**
 * Test helper: serves the clip from stubs/ on loopback with byte ranges. `/clip` serves it whole,
 * `/cut` stops a full (non-range) answer after [cutAt] bytes, `/gone` answers 404.
 */
class ClipServer(private val cutAt: Int = 10_000) : AutoCloseable {
    val clip: ByteArray = File("stubs/panel_clip.ts").readBytes()
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            requests += "${ex.requestURI.path} ${range.orEmpty()}"
            ex.responseHeaders.add("ETag", "\"clip\"")
            when {
                ex.requestURI.path == "/gone" -> ex.sendResponseHeaders(404, -1)
                range != null -> {
                    // Only a single range, start-end or start-, is handled, and an open end runs
                    // to the last byte. For a 50,000-byte clip, bytes=10000- answers 206 with
                    // 40,000 bytes and Content-Range bytes 10000-49999/50000.
                    val (a, b) = range.removePrefix("bytes=").split('-')
                    val start = a.toInt()
                    val end = b.toIntOrNull() ?: (clip.size - 1)
                    ex.responseHeaders.add("Content-Range", "bytes $start-$end/${clip.size}")
                    ex.sendResponseHeaders(206, (end - start + 1).toLong())
                    ex.responseBody.write(clip, start, end - start + 1)
                }
                else -> {
                    // /cut still announces the full length but writes only cutAt bytes, so the
                    // client sees the body end early.
                    ex.sendResponseHeaders(200, clip.size.toLong())
                    val n = if (ex.requestURI.path == "/cut") cutAt else clip.size
                    ex.responseBody.write(clip, 0, n)
                }
            }
            ex.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
