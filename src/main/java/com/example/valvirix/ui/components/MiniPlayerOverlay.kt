/*
 * Shows the mini player as a 320dp card in the bottom-right corner of the window. It reads the
 * shared Player's state and reloads mini.url whenever the URL or the playing flag changes, unless
 * playback has ended. For non-live items it also runs a progress-recording loop and a dispose
 * hook. The card shows the video surface with a progress strip, then a title and controls row.
 * Tapping the video or the expand control calls onExpand; the floating-window control appears only
 * where PlayerPip is supported.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.player.MiniPlayerState
import com.example.valvirix.player.Player
import com.example.valvirix.player.PlayerPip
import com.example.valvirix.player.PlayerSurface
import com.example.valvirix.player.progressRecordingLoop
import com.example.valvirix.ui.theme.Tokens

/**
 * The mini player docked in the bottom-right corner of the app window: the shared player's video
 * with play/pause, expand (back to the full player), its own floating window, and close.
 */
@Composable
fun MiniPlayerOverlay(
    mini: MiniPlayerState,
    player: Player,
    onExpand: () -> Unit,
    onClose: () -> Unit,
) {
    // Delegated from the player's state, so reading position, duration or the playing flag
    // recomposes this overlay on change.
    val ps by player.state
    // Loaded again when the player stops under it: the floating window stops it as it closes, before or after this shows.
    LaunchedEffect(mini.url, ps.isPlaying) { if (!ps.ended) player.load(mini.url) }
    // Live items skip progress recording and the dispose hook, and they also hide the progress
    // strip.
    if (!mini.isLive) {
        // Keyed on player and mini, so a new MiniPlayerState cancels the running loop and starts
        // another.
        LaunchedEffect(player, mini) { progressRecordingLoop(player, mini) }
        // The effect's own scope is passed in, and the helper's result is this effect's dispose
        // result.
        DisposableEffect(player, mini) { MiniPlayerDisposeEffect(player, this, mini) }
    }
    // Fills the window only to anchor the card at the bottom-end corner.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomEnd) {
        // The padding sits outside the width and clip, so the card keeps a 24dp margin from the
        // window edges.
        Column(
            Modifier.padding(24.dp).width(320.dp).clip(RoundedCornerShape(14.dp)).background(Color.Black),
        ) {
            // A 320 by 180dp video area, which is 16:9. A tap anywhere on it expands to the full
            // player.
            Box(Modifier.fillMaxWidth().height(180.dp).clickable(onClick = onExpand)) {
                PlayerSurface(player, Modifier.fillMaxSize())
                // The positive-duration check avoids dividing by zero. For example, position 30000
                // of 120000 gives 0.25, an 80dp strip; a position past the duration is clamped to
                // the full width.
                if (!mini.isLive && ps.durationMs > 0L) {
                    val frac = (ps.positionMs.toFloat() / ps.durationMs).coerceIn(0f, 1f)
                    Box(Modifier.align(Alignment.BottomStart).fillMaxWidth(frac).height(3.dp).background(Tokens.accent))
                }
            }
            Row(
                Modifier.fillMaxWidth().background(Color(0xFF111111)).padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Weight 1 gives the title the width left after the controls, ellipsized to one
                // line.
                Text(
                    mini.title.title,
                    Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Shows Pause while playing and Play otherwise; either way the tap toggles
                // playback.
                MiniControl(if (ps.isPlaying) AppIconKind.Pause else AppIconKind.Play) { player.togglePlayPause() }
                MiniControl(AppIconKind.Expand, onExpand)
                // Without PiP support the row has three controls.
                if (PlayerPip.supported) MiniControl(AppIconKind.Pip) { PlayerPip.enter() }
                MiniControl(AppIconKind.Close, onClose)
            }
        }
    }
}

/**
 * A 30dp round control on a translucent white backing. It uses plain clickable, not tvClickable,
 * so it does not register with TvInput.
 */
@Composable
private fun MiniControl(icon: AppIconKind, onClick: () -> Unit) {
    Box(
        Modifier.size(30.dp).clip(CircleShape).background(Color(0x33FFFFFF)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A 14dp white glyph centred in the 30dp circle.
        AppIcon(icon, tint = Color.White, size = 14.dp)
    }
}
