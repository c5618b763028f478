package com.example.valvirix.ui.screens

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer handler for the player scrubber: maps the horizontal drag position to a
 * fraction of the bar width and seeks to that fraction of the duration on release.
 */
internal class ScrubberDragHandler(
    private val scrubbing: MutableState<Boolean>,
    private val scrubFrac: MutableFloatState,
    private val durationMs: Long,
    private val onSeek: (Long) -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The fraction is clamped to 0..1, so drags past either edge land on the ends. For
        // example, x=100 on a 400px bar gives 0.25, which seeks to 15000 ms of 60000. Cancelling
        // clears scrubbing without seeking, and a zero duration never seeks.
        detectHorizontalDragGestures(
            onDragStart = { scrubbing.value = true; scrubFrac.floatValue = (it.x / size.width).coerceIn(0f, 1f) },
            onDragEnd = { if (durationMs > 0) onSeek((scrubFrac.floatValue * durationMs).toLong()); scrubbing.value = false },
            onDragCancel = { scrubbing.value = false },
        ) { change, _ -> scrubFrac.floatValue = (change.position.x / size.width).coerceIn(0f, 1f) }
    }
}
