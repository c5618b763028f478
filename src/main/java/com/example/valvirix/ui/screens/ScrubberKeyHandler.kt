/*
 * Turns picker key events into scrub-preview moves and seeks. The class itself is a (KeyEvent) ->
 * Boolean, and returning true consumes the key. On key-down, left and right call scrubberNudge,
 * which moves previewMs and counts repeats in repeatCount. Center or Enter commits previewMs
 * through onSeek. A previewMs of -1 means no preview is active.
 */
package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Key-down steers the preview, center/enter commits the seek, and left/right
// release resets the key-repeat count.
internal class ScrubberKeyHandler(
    private val previewing: Boolean,
    private val onSeek: (Long) -> Unit,
    private val repeatCount: MutableIntState,
    private val durationMs: Long,
    private val positionMs: Long,
    private val previewMs: MutableState<Long>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type == KeyEventType.KeyUp) {
            if (keyEvent.key == Key.DirectionLeft || keyEvent.key == Key.DirectionRight) {
                // Releasing an arrow resets the count, so the next press starts again with the 10
                // s step.
                repeatCount.intValue = 0
            }
            // Key-up events are never consumed, arrows included.
            return false
        }
        return when (keyEvent.key) {
            Key.DirectionLeft -> {
                // scrubberNudge's result is returned as is, so without a duration the arrow key is
                // not consumed.
                scrubberNudge(
                    durationMs = durationMs,
                    positionMs = positionMs,
                    previewMs = previewMs,
                    repeatCount = repeatCount,
                    direction = -1,
                )
            }
            Key.DirectionRight -> {
                scrubberNudge(
                    durationMs = durationMs,
                    positionMs = positionMs,
                    previewMs = previewMs,
                    repeatCount = repeatCount,
                    direction = +1,
                )
            }
            // previewing is fixed when this handler is built. When it is false, Center and Enter
            // pass through unhandled.
            Key.DirectionCenter, Key.Enter -> if (previewing) {
                onSeek(previewMs.value)
                // Resetting to -1 makes the next nudge start from positionMs again.
                previewMs.value = -1L
                repeatCount.intValue = 0
                true
            } else false
            else -> false
        }
    }
}

/**
 * Moves the scrub preview one step in [direction]. The step grows while the key is held: 10 s for
 * the first presses, then 30 s, then 60 s. No duration (live) means nothing to scrub.
 */
internal fun scrubberNudge(
    durationMs: Long,
    positionMs: Long,
    previewMs: MutableState<Long>,
    repeatCount: MutableIntState,
    direction: Int,
): Boolean {
    if (durationMs <= 0L) return false
    // repeatCount values 0–4 give a 10 s step, 5–14 give 30 s, and 15 or more give 60 s. The count
    // goes up after each step, so the sixth press uses 30 s.
    val step = when {
        repeatCount.intValue < 5 -> 10_000L
        repeatCount.intValue < 15 -> 30_000L
        else -> 60_000L
    }
    // For example, with previewMs at -1, a position of 100_000, direction -1 and a 10_000 step,
    // the preview becomes 90_000.
    val from = if (previewMs.value >= 0L) previewMs.value else positionMs
    // At position 5_000, a step back of 10_000 is clamped to 0, not -5_000. Forward steps stop at
    // durationMs.
    previewMs.value = (from + direction * step).coerceIn(0L, durationMs)
    repeatCount.intValue++
    return true
}
