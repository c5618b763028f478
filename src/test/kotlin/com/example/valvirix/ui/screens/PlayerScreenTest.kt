/*
 * Runs the player screen against a real libVLC player that plays a local transport-stream clip.
 * The `show` helper shares one player between the full screen and the mini player, the way the
 * shell does. While the screen is open it takes its URL from PlayerHub.fullUrl, and otherwise from
 * Session.miniPlayer. It publishes the chosen player both through LocalSharedPlayer and through
 * the `shared` field. The tests wait in real time for the playback position to advance. They then
 * check what closing the screen, switching to the mini player or zapping channels leaves in
 * Session and PlayerHub.
 */
package com.example.valvirix.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Title
import com.example.valvirix.domain.TitleKind
import com.example.valvirix.ui.components.MiniPlayerOverlay
import com.example.valvirix.player.LocalSharedPlayer
import com.example.valvirix.player.Player
import com.example.valvirix.player.PlayerHub
import com.example.valvirix.player.VlcjPlayer
import com.example.valvirix.player.rememberPlayer
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The player screen over the shared libVLC player, wired the way the app shell provides it. */
@OptIn(ExperimentalTestApi::class)
class PlayerScreenTest {
    /**
     * Absolute path of the clip, also compared later with the mini player's URL.
     */
    private val ts = File("stubs/panel_clip.ts").absolutePath
    private var shared: Player? = null
    /**
     * Snapshot state, so flipping it recomposes the content set in show.
     */
    private var open by mutableStateOf(true)

    /** As the shell does: one shared player for the full screen and the mini player. */
    private fun ComposeUiTest.show(screen: @Composable () -> Unit) = setContent {
        val mini = Session.miniPlayer
        // The full-screen URL is used while the screen is open, and after closing the mini
        // player's URL keeps a player. With neither URL, no player is remembered.
        val url = (if (open) PlayerHub.fullUrl else null) ?: mini?.url
        val player = url?.let { rememberPlayer(it) }
        // Kept so the tests can read the playback state and compare player identity.
        shared = player
        CompositionLocalProvider(LocalSharedPlayer provides player) { if (open) screen() }
        // The overlay appears only once the full screen is closed, and its close callback clears
        // Session.miniPlayer.
        if (!open && mini != null && player != null) MiniPlayerOverlay(mini, player, {}, { Session.miniPlayer = null })
    }

    @Test
    fun leavingAMoviePartWayRecordsItsProgress() = runComposeUiTest {
        val movie = Title(id = "movie_7", title = "Clip", kind = TitleKind.MOVIE, year = 2026, genres = "", gradientFrom = 0L, gradientTo = 0L, streamUrl = ts)
        show { PlayerScreen(movie, onBack = { open = false }) }
        // Playback must pass half a second before leaving, so there is a position to record.
        waitUntil(timeoutMillis = 15_000) { (shared?.state?.value?.positionMs ?: 0L) > 500L }
        open = false
        waitForIdle()
        // Closing the screen writes the position to the watch history and clears the full-screen
        // URL.
        assertTrue(Session.watchEntries.first { it.id == "movie_7" }.positionMs > 500L)
        assertNull(PlayerHub.fullUrl)
    }

    @Test
    fun theMiniPlayerGoesOnPlayingTheSameVideo() = runComposeUiTest {
        val movie = Title(id = "movie_8", title = "Clip", kind = TitleKind.MOVIE, year = 2026, genres = "", gradientFrom = 0L, gradientTo = 0L, streamUrl = ts)
        show { PlayerScreen(movie, onBack = { open = false }) }
        waitUntil(timeoutMillis = 15_000) { (shared?.state?.value?.positionMs ?: 0L) > 300L }
        val player = shared
        onNodeWithContentDescription("Mini player").performClick()
        waitForIdle()
        assertEquals(ts, Session.miniPlayer?.url)
        // Frame taken before the switch. A different frame object afterwards shows that video
        // keeps rendering.
        val frame = (player as VlcjPlayer).frame.value
        waitUntil(timeoutMillis = 5_000) { player.frame.value !== frame }
        // Same instance: the mini player carries on with the player rather than opening the stream
        // again.
        assertTrue(shared === player)
        // Reset, so later tests do not start with a mini player.
        Session.miniPlayer = null
    }

    @Test
    fun zappingFromTheLiveTabChangesTheChannel() = runComposeUiTest {
        // Composes the whole shell on the shared panel instead of using show.
        ShellPanel.fresh()
        shellPastFirstStart()
        awaitText(en("nav_live"))
        onAllNodesWithText(en("nav_live")).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        awaitText("Alpha News")
        onNode(hasClickAction() and hasAnyDescendant(hasText("Alpha News")), useUnmergedTree = true).performSemanticsAction(SemanticsActions.OnClick)
        waitUntil(timeoutMillis = 15_000) { (PlayerHub.engine?.state?.value?.positionMs ?: 0L) > 0L }
        val first = PlayerHub.fullUrl
        // The down arrow on the player root zaps to another channel, which changes fullUrl.
        onNodeWithTag(PlayerTags.ROOT).performKeyInput { pressKey(Key.DirectionDown) }
        waitUntil(timeoutMillis = 5_000) { PlayerHub.fullUrl != first }
        // The new channel must play without an error.
        waitUntil(timeoutMillis = 15_000) { (PlayerHub.engine?.state?.value?.positionMs ?: 0L) > 0L && PlayerHub.engine?.state?.value?.error == null }
    }
}
