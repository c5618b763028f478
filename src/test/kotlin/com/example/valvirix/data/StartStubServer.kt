package com.example.valvirix.data

import java.io.Closeable

/** Runs one of the stand-ins in stubs/ on a free loopback port for a test. */
class StartStubServer(name: String, vararg args: String) : Closeable {
    private val process = ProcessBuilder(listOf("python3", "stubs/$name.py", "--port", "0") + args)
        .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    val url: String

    init {
        val first = process.inputStream.bufferedReader().readLine()
            ?: error("stubs/$name.py did not start")
        url = "http://127.0.0.1:" + first.removePrefix("LISTENING ").trim()
    }

    override fun close() {
        process.destroy()
    }
}

/** Keeps the app's files (saved state, device id) in a folder of the test's own. */
fun useTestHome() {
    if (System.getProperty("streameow.testHome") == null) {
        val home = kotlin.io.path.createTempDirectory("streameow-test").toString()
        System.setProperty("streameow.testHome", home)
        System.setProperty("user.home", home)
    }
}
