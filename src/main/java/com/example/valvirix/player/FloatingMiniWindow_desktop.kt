/*
 * Shows the active mini player in a separate small always-on-top desktop window. It is built from
 * Session.miniPlayer, PlayerHub.engine and the PlayerHub.miniInOwnWindow flag, and clearing either
 * the session or the flag removes the window. Inside the window the video fills the frame, and a
 * chrome overlay fades in on hover, after a tap, or while playback is paused. The overlay has a
 * seek strip, a time readout and three round buttons. The private helpers supply the window drag,
 * those buttons and the clock text.
 */
package com.example.valvirix.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import com.example.valvirix.data.Session
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.theme.StreameoTheme
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import java.awt.Dimension
import kotlinx.coroutines.delay

// Mini player popped out into its own small always-on-top window.
// PlayerHub.miniInOwnWindow selects this window over the in-window mini player.
private val FLOATING_TILE_SIZE = DpSize(380.dp, 230.dp)
/**
 * AWT minimum window size, in AWT units rather than dp, applied to the window below.
 */
private val FLOATING_TILE_MIN = Dimension(240, 150)

// How long a tap keeps the chrome visible.
private const val FLOATING_TILE_REVEAL_MS = 3500L

@Composable
fun FloatingMiniWindow() {
    // Both values are read during composition, so a change to either one recomposes this function
    // and can remove the window.
    val mini = Session.miniPlayer
    val engine = PlayerHub.engine
    // Session ended: leave the own-window mode.
    LaunchedEffect(mini == null) {
        // Runs again only when the null-ness of mini flips, so the flag is cleared once per ended
        // session rather than on every recomposition.
        if (mini == null) PlayerHub.miniInOwnWindow = false
    }
    // Returning early leaves Window out of the composition, which closes a window that is already
    // open.
    if (mini == null || engine == null || !PlayerHub.miniInOwnWindow) {
        return
    }

    // Only the window title uses this fallback; the caption in the control row shows the raw
    // title, even when it is blank.
    val title = mini.title.title.ifBlank { "Streameow Pro" }
    val icon = painterResource("streameow-pro-icon.png")
    Window(
        onCloseRequest = {
            // Closing the window ends the mini session.
            Session.miniPlayer = null
            PlayerHub.miniInOwnWindow = false
        },
        state = rememberWindowState(size = FLOATING_TILE_SIZE),
        alwaysOnTop = true,
        title = title,
        icon = icon,
    ) {
        // Size floor so the window can't be squeezed to nothing.
        window.minimumSize = FLOATING_TILE_MIN
        // Keep the tile out of screen capture.
        DisposableEffect(window) {
            // Tied to this window instance, so the protection is released when the window leaves
            // composition.
            DesktopCaptureShield.protect(window, always = true)
            onDispose { DesktopCaptureShield.release(window) }
        }
        // Keep the tile above other applications.
        DisposableEffect(window) {
            // Paired release in onDispose, as with the capture shield above.
            DesktopFloatingLevel.keepAboveOtherApps(window)
            onDispose { DesktopFloatingLevel.release(window) }
        }

        // On-demand media is loaded for this window and stopped when it goes away.
        if (!mini.isLive) {
            // Keyed on the URL, so a new on-demand URL loads again in place. Live sessions skip
            // both effects, so this window neither loads nor stops the engine for them.
            LaunchedEffect(mini.url) {
                engine.load(mini.url)
            }
            DisposableEffect(mini.url) {
                // Stops the engine when the URL changes or when the window leaves composition.
                onDispose { engine.stop() }
            }
        }

        StreameoTheme {
            // Delegated state, so each read of ps gets the current value, including reads inside
            // gesture lambdas.
            val ps by engine.state
            val interactions = remember { MutableInteractionSource() }
            val hovered by interactions.collectIsHoveredAsState()
            // A tap reveals the hidden chrome for a few seconds.
            var revealed by remember { mutableStateOf(false) }
            // Keyed on revealed. A tap while the chrome is already revealed leaves the key
            // unchanged, so the running countdown is not restarted.
            LaunchedEffect(revealed) {
                if (revealed) {
                    delay(FLOATING_TILE_REVEAL_MS)
                    revealed = false
                }
            }
            // Chrome floats over the video: shown on hover, after a tap,
            // and whenever playback is paused.
            val chromeAlpha by animateFloatAsState(
                if (hovered || revealed || !ps.isPlaying) 1f else 0f,
                label = "tileChrome",
            )

            // Children are stacked in order: video, tap target, then chrome. The chrome gets
            // hit-tested first where it overlaps the tap target.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color(0xFF000000))
                    .hoverable(interactions)
                    .dragsWindow(window),
            ) {
                // Sits at the bottom of the stack and is drawn under everything else.
                PlayerSurface(engine, Modifier.fillMaxSize())

                // Tap target over the bare video.
                Box(
                    Modifier
                        .fillMaxSize()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { revealed = true },
                )

                // Bottom chrome: playhead strip and one control row over a
                // gradient scrim that keeps it legible over bright frames.
                if (chromeAlpha > 0.01f) {
                    // Skipped entirely once the fade is nearly done, so invisible controls don't
                    // keep taking clicks.
                    Column(
                        Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .graphicsLayer { alpha = chromeAlpha }
                            .background(
                                Brush.verticalGradient(
                                    listOf(Color.Transparent, Color(0xD9000000)),
                                ),
                            ),
                    ) {
                        // Playhead strip, only for on-demand media with a known duration.
                        if (!mini.isLive && ps.durationMs > 0L) {
                            // Keyed on the duration so the gesture restarts when it changes.
                            val duration = ps.durationMs
                            // The 14 dp strip is taller than the 3 dp track, which gives a larger
                            // tap area.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(14.dp)
                                    .pointerInput(duration) {
                                        // The fraction comes from the full strip width. For
                                        // example, a tap at x=75 on a 300 px strip gives 0.25, and
                                        // with a 120000 ms duration the engine seeks to 30000 ms.
                                        detectTapGestures { offset ->
                                            val frac = (offset.x / size.width).coerceIn(0f, 1f)
                                            engine.seekTo((frac * ps.durationMs).toLong())
                                        }
                                    }
                                    .padding(horizontal = 10.dp),
                                contentAlignment = Alignment.CenterStart,
                            ) {
                                // The unfilled track, drawn under the progress fill.
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(3.dp)
                                        .background(Color(0x59FFFFFF)),
                                )
                                // For example, position 30000 over duration 120000 gives 0.25. The
                                // clamp keeps an overshooting position from filling past the
                                // track.
                                val frac = (ps.positionMs.toFloat() / ps.durationMs)
                                    .coerceIn(0f, 1f)
                                // Drawn after the track, so it paints over it from the left.
                                Box(
                                    Modifier
                                        .fillMaxWidth(frac)
                                        .height(3.dp)
                                        .background(Tokens.accent),
                                )
                            }
                        }
                        // One row holds the title, the time and the buttons. The weighted title
                        // takes whatever width is left.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(start = 10.dp, end = 10.dp, top = 2.dp, bottom = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The weight lets the title shrink and ellipsize instead of pushing
                            // the buttons out of the row.
                            Text(
                                mini.title.title,
                                Modifier.weight(1f),
                                color = Color.White,
                                style = Type.caption,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Time readout, e.g. "1:23 / 4:56".
                            if (!mini.isLive && ps.durationMs > 0L) {
                                // Uses the same condition as the seek strip, so live media shows
                                // neither.
                                Text(
                                    "${tileClock(ps.positionMs)} / ${tileClock(ps.durationMs)}",
                                    color = Color(0xB3FFFFFF),
                                    style = Type.caption,
                                    maxLines = 1,
                                )
                            }
                            // The icon shows the action a press will perform: Pause while playing,
                            // Play otherwise.
                            TileControl(
                                if (ps.isPlaying) AppIconKind.Pause else AppIconKind.Play,
                            ) { engine.togglePlayPause() }
                            // Leave the own-window mode.
                            TileControl(AppIconKind.Pip) { PlayerHub.miniInOwnWindow = false }
                            // Close the mini player.
                            TileControl(AppIconKind.Close) {
                                // Same effect as the window's close request: the session and the
                                // own-window flag are both cleared.
                                Session.miniPlayer = null
                                PlayerHub.miniInOwnWindow = false
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Compared as a squared distance, so the limit is 9 px².
 */
private const val FLOATING_TILE_DRAG_SLOP_PX = 3

/**
 * Moves [window] with a primary-button drag once the pointer has travelled
 * more than [FLOATING_TILE_DRAG_SLOP_PX] from the press point.
 */
private fun Modifier.dragsWindow(window: java.awt.Window): Modifier = pointerInput(window) {
    // The loop never returns; it ends when pointerInput cancels it because the window key changes
    // or the modifier is removed.
    awaitPointerEventScope {
        var drag: Pair<Int, Int>? = null // pointer (x, y) within the window at press
        while (true) {
            val event = awaitPointerEvent()
            // Only the first pointer change is used to track the drag.
            val pos = event.changes.first().position
            val down = drag
            when {
                // A primary press with no drag in progress records the anchor point.
                down == null && event.buttons.isPrimaryPressed -> drag = pos.x.toInt() to pos.y.toInt()
                // Movement with no press recorded is ignored.
                down == null -> Unit
                // Releasing the primary button ends the drag.
                !event.buttons.isPrimaryPressed -> drag = null
                else -> {
                    val dx = pos.x.toInt() - down.first
                    val dy = pos.y.toInt() - down.second
                    // For example, dx=2 and dy=2 give 8, which is not over 9, so nothing moves.
                    // dx=3 and dy=1 give 10, so the window moves.
                    if (dx * dx + dy * dy > FLOATING_TILE_DRAG_SLOP_PX * FLOATING_TILE_DRAG_SLOP_PX) {
                        // The pointer delta is in pixels and is divided by density to get window
                        // coordinates. With density 2, a 10 px delta moves the window by 5. Since
                        // pos is relative to the window, moving the window brings the pointer back
                        // near the anchor.
                        window.setLocation(
                            window.x + ((pos.x.toInt() - down.first) / density).toInt(),
                            window.y + ((pos.y.toInt() - down.second) / density).toInt(),
                        )
                    }
                }
            }
        }
    }
}

/** Circular control button for the tile's bottom row. */
@Composable
private fun TileControl(icon: AppIconKind, onClick: () -> Unit) {
    // Clipping comes before background and clickable, so both the fill and the press feedback stay
    // inside the circle.
    Box(
        Modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(Tokens.materialLine)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A 13 dp icon centred in the 30 dp circle.
        AppIcon(icon, tint = Color.White, size = 13.dp, strokeWidth = 2.dp)
    }
}

/** 1:23 under an hour, 1:02:03 over. */
private fun tileClock(ms: Long): String {
    // Whole seconds only, rounded down. For example, 3723000 ms gives 3723 s, so h=1, m=2, s=3,
    // formatted as "1:02:03". 83000 ms gives "1:23".
    val total = ms / 1000
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return when {
        h > 0 -> "%d:%02d:%02d".format(h, m, s)
        else -> "%d:%02d".format(m, s)
    }
}
