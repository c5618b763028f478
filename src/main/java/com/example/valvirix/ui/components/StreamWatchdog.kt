package com.example.valvirix.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.example.valvirix.player.Player

import kotlinx.coroutines.delay

/** After this many failed reconnects in a row, give up and surface a retry UI. */
private const val MAX_ATTEMPTS = 10

/**
 * Keeps a stream playing by itself. Every 500 ms it checks the player state and
 * reopens the stream when one of these happens:
 *
 *  1. A player error: reopen.
 *  2. Frozen mid-clip (playhead and buffer both stuck while buffering after
 *     playback had started) for 16 ticks: reopen.
 *  3. Buffering at an unchanged position after playback had started, even if
 *     the buffer still grows, for 90 ticks: reopen.
 *  4. Live only: buffering with no buffer progress before anything has played
 *     (a stream that never starts) for 20 ticks: reopen.
 *
 * Each recovery reopens up to [MAX_ATTEMPTS] times, waiting up to ~7 s for
 * playback after each reopen and 1 s between attempts. If none succeeds it stops
 * and reports failure so the player can show a retry state instead of looping
 * forever. After a successful VOD recovery playback resumes at the saved position.
 *
 * [retry] clears that state and starts a fresh recovery.
 */
@Composable
fun rememberStreamWatchdog(
    player: Player?,
    url: String?,
    /** When false the watchdog does nothing. */
    enabled: Boolean = true,
    /** Live stream: enables the no-start check and skips the resume seek. */
    isLive: Boolean = false
): StreamWatchdogController {

    var reconnecting by remember(url) { mutableStateOf(false) }
    var failed by remember(url) { mutableStateOf(false) }
    var attempt by remember(url) { mutableIntStateOf(0) }
    var lastError by remember(url) { mutableStateOf<String?>(null) }
    // Bumped on a manual retry so the loop restarts.
    var retryToken by remember(url) { mutableIntStateOf(0) }

    // Changing any key cancels this loop and starts a new one with fresh local counters.
    LaunchedEffect(player, url, enabled, retryToken) {
        if (player == null || url.isNullOrBlank() || !enabled) return@LaunchedEffect
        /** Has the player genuinely produced output since the last open? */
        var hasPlayed = false
        var lastPos = 0L
        var lastBuffered = 0L
        var stalledTicks = 0 // buffer frozen, playhead not advancing
        var bufferingTicks = 0 // buffering at an unchanged position (flaky source)
        var noProgressTicks = 0 // live-only: buffering before first playback with no buffer progress
        while (true) {
            delay(500)
            // Once failed is set, the loop keeps ticking but does nothing until retry() bumps
            // retryToken, which restarts this effect with fresh counters.
            if (reconnecting || failed) continue
            val s = player.state.value
            if (s.isPlaying) hasPlayed = true
            val positionAdvancing = s.positionMs != lastPos
            val bufferAdvanced = s.bufferedPositionMs > lastBuffered
            // The baseline moves every tick, so bufferAdvanced compares only against the previous
            // tick, not the last open.
            lastBuffered = s.bufferedPositionMs
            // Buffering at an unchanged position after playback had started,
            // whether or not the buffer grows.
            bufferingTicks = if (hasPlayed && s.isBuffering && s.error == null &&
                !positionAdvancing
            ) {
                bufferingTicks + 1
            } else {
                0
            }
            val vodFrozen = hasPlayed && s.isBuffering && s.error == null &&
                    !positionAdvancing && !bufferAdvanced
            stalledTicks = if (vodFrozen) stalledTicks + 1 else 0
            lastPos = s.positionMs
            // Live-only: buffering without any buffer progress before anything
            // has played, i.e. a stream that never gets going.
            val liveStalledNoProgress = isLive && !hasPlayed && !s.isPlaying &&
                    s.isBuffering && s.error == null && !bufferAdvanced
            noProgressTicks = if (liveStalledNoProgress) noProgressTicks + 1 else 0

            val badError = s.error
            // Thresholds in 500 ms ticks: ~8 s frozen, ~45 s buffering, ~10 s live no-start.
            val flaky = bufferingTicks >= 90
            val liveDroppedOut = noProgressTicks >= 20
            if (badError == null && stalledTicks < 16 && !flaky && !liveDroppedOut) continue

            // A blank or null error leaves the previous message in place.
            if (!badError.isNullOrBlank()) lastError = badError
            reconnecting = true
            // Cleared so the next recovery needs a full threshold again.
            bufferingTicks = 0
            stalledTicks = 0
            noProgressTicks = 0
            // lastPos is zeroed once recovery succeeds, so the resume point is captured before the
            // first reopen.
            val pos = lastPos
            var ok = false
            for (n in 1..MAX_ATTEMPTS) {
                attempt = n
                player.reopen(url)
                // Poll long enough for HLS buffering + slow sources,
                // returning as soon as playback starts (fast path).
                var waited = 0
                // At 300 ms steps this makes at most 24 polls, about 7.2 s, per attempt.
                while (waited < 7_000) {
                    kotlinx.coroutines.delay(300); waited += 300
                    val cur = player.state.value
                    if (cur.isPlaying) { ok = true; break }
                    // A player error ends this attempt's wait early and goes on to the backoff.
                    if (cur.error != null) break
                }
                if (ok) break
                kotlinx.coroutines.delay(1_000) // brief backoff then retry
            }
            if (ok) {
                // VOD: resume at the saved position.
                if (!isLive && pos > 3_000) {
                    // A throwing seek is swallowed, so the recovery still counts as a success.
                    runCatching { player.seekTo(pos) }
                }
                reconnecting = false
                // Counters start from zero, so the post-start checks only count again after the
                // reopened stream has played.
                hasPlayed = false; lastPos = 0L; lastBuffered = 0L
            } else {
                reconnecting = false
                failed = true // stream really is dead: surface retry
            }
        }
    }

    return remember(url) {
        object : StreamWatchdogController {
            override val health: StreamHealth
                get() = StreamHealth(reconnecting, attempt, failed, lastError)

            override fun retry() {
                failed = false
                attempt = 0
                // Reopens at once rather than waiting for the restarted loop's first tick.
                player?.let { p -> url?.let { p.reopen(it) } }
                retryToken++ // restart the recovery loop
            }
        }
    }
}
