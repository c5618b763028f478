/*
 * Plays media through VlcjPlayer and watches its state and frame values. Each test gets a new
 * player, which @AfterTest releases before restoring user.home, because one test moves that
 * property. playsThrough initialises and opens a source, then waits for a first frame, for the
 * position to advance and for another frame, and checks that no error was reported.
 */
package com.example.valvirix.player

import com.example.valvirix.data.ClipServer
import com.example.valvirix.data.downloadCanonicalPath
import com.example.valvirix.data.runDownload
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** Playback through the machine's libVLC, drawn into the callback surface (no window). */
class VlcjPlayerTest {
    private val player = VlcjPlayer()

    /**
     * Read when the instance is built, before any test changes the property, so release can put it
     * back.
     */
    private val realHome = System.getProperty("user.home")

    @AfterTest
    fun release() {
        player.release()
        System.setProperty("user.home", realHome)
    }

    /**
     * Blocks with 50 ms sleeps for up to 15 s, and the failure message carries the player state.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; state ${player.state.value}" }
            Thread.sleep(50)
        }
    }

    private fun playsThrough(url: String) {
        player.initialize()
        assertTrue(player.ready, player.state.value.error)
        player.openUrl(url, true)
        waitFor("first frame") { player.frame.value != null && player.state.value.positionMs > 0 }
        val t = player.state.value.positionMs
        val firstFrame = player.frame.value
        waitFor("time to advance") { player.state.value.positionMs > t }
        // Compared by identity: a new frame object must arrive, not just an equal one.
        waitFor("another frame") { player.frame.value !== firstFrame }
        assertNull(player.state.value.error)
    }

    @Test
    fun clipPlaysTimeAdvancesAndFramesArrive() = playsThrough(File("stubs/panel_clip.ts").absolutePath)

    @Test
    fun savedCopyPlaysThroughItsScheme() {
        System.setProperty("user.home", Files.createTempDirectory("home").toString())
        ClipServer().use { srv ->
            assertTrue(runBlocking { runDownload("${srv.base}/clip", downloadCanonicalPath("movie_9")!!, "movie_9") { _, _ -> } })
        }
        playsThrough("streameowdl://movie_9")
    }

    @Test
    fun aStreamThatDoesNotAnswerShowsTheError() {
        player.initialize()
        // Nothing is expected to answer on loopback port 9, so the player must end with an error
        // set.
        player.openUrl("http://127.0.0.1:9/none.ts", true)
        waitFor("the error") { player.state.value.error != null }
        assertNotNull(player.state.value.error)
    }
}
