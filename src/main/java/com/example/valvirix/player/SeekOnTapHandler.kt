/*
 * Turns a tap on the scrubber into a seek: the tap's horizontal fraction of the width scales the
 * duration current at tap time.
 */
package com.example.valvirix.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Seek-on-tap handler for the scrubber: maps the tap x-position
 * fraction onto the duration. */
class SeekOnTapHandler(
    private val player: Player,
    private val psState: State<PlayerState>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { offset ->
            val frac = (offset.x / size.width).coerceIn(0f, 1f)
            // Example: tap at x=50 on width 200 with duration 60000 ms seeks to 15000 ms.
            player.seekTo((frac * psState.value.durationMs).toLong())
        }
    }
}
