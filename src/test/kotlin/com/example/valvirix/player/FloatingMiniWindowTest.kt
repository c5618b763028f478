package com.example.valvirix.player

import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.awaitApplication
import com.example.valvirix.MainApp
import com.example.valvirix.ShellOnScreen
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Title
import com.example.valvirix.domain.TitleKind
import com.example.valvirix.ui.screens.ShellPanel
import java.awt.Rectangle
import java.awt.Robot
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext

/** Picture-in-picture: the app's window and the floating one, as `main` puts them (needs a display: CI runs under Xvfb). */
class FloatingMiniWindowTest {
    // Each wait ends as soon as its condition holds; the limit only serves a busy machine. It suspends
    // rather than sleeps, so that the app's coroutine, launched on this same thread, gets to start.
    private suspend fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; state ${PlayerHub.engine?.state?.value}" }
            delay(20)
        }
    }

    @Test
    fun theFloatingWindowShowsTheVideoAndHandsBackWhereItWas() = runBlocking {
        check(!java.awt.GraphicsEnvironment.isHeadless()) { "a window needs a display: run the tests under xvfb-run" }
        ShellPanel.fresh()
        val app = launch { awaitApplication { Window({}) { MainApp(ShellOnScreen()) }; FloatingMiniWindow() } }
        // A minute long, so that the hand-back is seen before the end even on a slow machine.
        val clip = File("src/test/resources/floating_clip.mp4").absolutePath
        val movie = Title(id = "movie_5", title = "Clip", kind = TitleKind.MOVIE, year = 2026, genres = "", gradientFrom = 0L, gradientTo = 0L, streamUrl = clip)
        // What the player's picture-in-picture button does.
        withContext(Dispatchers.Swing) { Session.miniPlayer = MiniPlayerState(movie, null, clip, false); PlayerPip.enter() }
        val floating = { java.awt.Window.getWindows().filterIsInstance<ComposeWindow>().firstOrNull { it.isShowing && it.title == "Clip" } }
        waitFor("the floating window") { floating() != null }
        assertTrue(floating()!!.isAlwaysOnTop)
        waitFor("playback") { (PlayerHub.engine?.state?.value?.positionMs ?: 0L) > 800L }
        val w = floating()!!
        val shot = Robot().createScreenCapture(Rectangle(w.locationOnScreen, w.size))
        assertTrue(shot.getRGB(shot.width / 2, shot.height / 2) and 0xFFFFFF != 0, "the window shows no video")
        // Its own button back into the app's window.
        val leftAt = PlayerHub.engine!!.state.value.positionMs
        withContext(Dispatchers.Swing) { PlayerHub.miniInOwnWindow = false }
        // It stops the player as it closes and the mini player in the app's window loads it again from
        // there; that stop is too brief to be seen from here. It has gone on once the app's player is
        // 3 s past where the window closed, and it never came back near the start.
        var closedAt = -1L
        var wentOn = false
        var restartedAt = -1L
        waitFor("playback to go on in the app's window") {
            val s = PlayerHub.engine!!.state.value
            if (s.positionMs in 1 until leftAt - 300L) restartedAt = s.positionMs
            if (closedAt < 0L && floating() == null) closedAt = s.positionMs
            if (closedAt >= 0L && s.isPlaying && s.positionMs > closedAt + 3000L) wentOn = true
            wentOn || s.ended
        }
        assertTrue(wentOn, "the app's window did not go on from $leftAt")
        assertEquals(-1L, restartedAt, "restarted instead of going on from $leftAt")
        app.cancel()
    }
}
